/*
 * Builds an ISDSCrypto by reflection. The named factory class is loaded, its static
 * getInstance(String) is invoked with the config file, and the result is cast to ISDSCrypto. Every
 * reflective or factory failure reaches the caller as a CryptoException.
 */
package com.quatetix.devicev4;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;

import java.lang.reflect.InvocationTargetException;

/**
 * Hands out the ISDSCrypto of a device factory: a class with a static getInstance(String
 * configFile). A null or empty name means the default factory.
 */
public class SwxaDeviceFactory {
    public static final String DEFAULT_FACTORY = "com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory";

    public static ISDSCrypto getInstance() throws CryptoException {
        return getInstance(null, null);
    }

    public static ISDSCrypto getInstance(String deviceFactoryName) throws CryptoException {
        return getInstance(deviceFactoryName, null);
    }

    public static ISDSCrypto getInstance(String deviceFactoryName, String configFile) throws CryptoException {
        String name = deviceFactoryName == null || deviceFactoryName.isEmpty() ? DEFAULT_FACTORY : deviceFactoryName;
        try {
            // A missing class or method, or a result that is not an ISDSCrypto, ends in the last
            // catch.
            return (ISDSCrypto) Class.forName(name).getMethod("getInstance", String.class).invoke(null, configFile);
        } catch (InvocationTargetException e) {
            // The cause is unwrapped so that the factory's own CryptoException reaches the caller
            // as thrown; any other cause is wrapped.
            if (e.getCause() instanceof CryptoException) {
                throw (CryptoException) e.getCause();
            }
            throw new CryptoException("Device factory " + name + " failed", e.getCause());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new CryptoException("Not a device factory: " + name, e);
        }
    }
}
