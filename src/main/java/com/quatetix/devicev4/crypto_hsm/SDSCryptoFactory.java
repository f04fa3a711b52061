package com.quatetix.devicev4.crypto_hsm;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.crypto_hsm.config.ConfigFile;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.HSMPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The default device factory: reads the config file (the one given, else hsm.properties shipped
 * with the classes), logs in to its HSMs once per process and hands out SDSCrypto.
 */
public class SDSCryptoFactory {

    public static ISDSCrypto getInstance(String configFile) throws CryptoException {
        try (InputStream in = configFile == null || configFile.isEmpty()
                ? SDSCryptoFactory.class.getResourceAsStream("/hsm.properties") : new FileInputStream(configFile)) {
            HSMPool.getPool().initialize(new ConfigFile(in), null, null, null);
        } catch (IOException e) {
            throw new CryptoException("Cannot read config file " + configFile, e);
        }
        return new SDSCrypto();
    }
}
