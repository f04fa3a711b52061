/*
 * Builds one SSLContext from a client keystore and a trust store, and caches it in static fields
 * along with the key and trust managers. getSSLContext loads the key managers, then the trust
 * managers, and initialises the context with them and a new SecureRandom. Later calls return the
 * cached context and ignore their arguments. A missing keystore only leaves the key managers null.
 * A missing trust store or any load failure throws and leaves the context unset, so the next call
 * tries again.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket;

import com.quatetix.devicev4.log.CryptoLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class TLSManagers {
	private static Logger logger = CryptoLogger.logger;

	private static KeyManager[] kms = null;// 客户端密钥管理器
	private static TrustManager[] tms = null;// 客户端信任证书管理器
	private static SSLContext context = null;// SSL上下文

	/**
	 * 加载客户端密钥库，密钥库文件不存在时返回null
	 * 
	 * @param keystoreType
	 * @param keyStore
	 * @param keyStorePassword
	 * @return
	 * @throws Exception
	 */
	private static final KeyManager[] getClientKeyManagers(String keystoreType,
			String keyStore, String keyStorePassword) throws Exception {
		// A cached array is reused even if a later call names another keystore.
		if (kms != null) {
			return kms;
		}
		File keyStoreFile = new File(keyStore);

		if (!keyStoreFile.exists() || !keyStoreFile.isFile()
				|| !keyStoreFile.canRead()) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe("KeyStore file is not existing, file path is "
						+ keyStore);
			}
			// kms is still null here, so nothing is cached and the file is checked again on the
			// next call; the context is then initialised with null key managers.
			return kms;
		}

		FileInputStream inputStream = new FileInputStream(keyStoreFile);
		try {
			// The algorithm is fixed as SunX509 while the store type comes from the caller; one
			// password opens both the keystore and its private keys.
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			KeyStore ks = KeyStore.getInstance(keystoreType);
			ks.load(inputStream, keyStorePassword.toCharArray());

			kmf.init(ks, keyStorePassword.toCharArray());
			kms = kmf.getKeyManagers();
		} catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe("Load keystore fail :" + e.getMessage());
			}
			throw e;
		} finally {
			// The stream is closed on success and failure alike, and a load error is rethrown
			// after logging.
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return kms;
	}

	/**
	 * 加载信任证书库，用于连接时校验服务端证书
	 * 
	 * @param keystoreType
	 * @param trustKeyStore
	 * @param trustKeyStorePassword
	 * @return
	 * @throws Exception
	 */
	private static final TrustManager[] getClientTrustManagers(
			String keystoreType, String trustKeyStore,
			String trustKeyStorePassword) throws Exception {
		// Cached like the key managers, so after one success the trust store is not read again.
		if (tms != null) {
			return tms;
		}
		File trustKeyStoreFile = new File(trustKeyStore);

		if (!trustKeyStoreFile.exists() || !trustKeyStoreFile.isFile()
				|| !trustKeyStoreFile.canRead()) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe("TrustKeyStore file is not existing, file path is "
						+ trustKeyStore);
			}
			// 信任库不存在时以异常的形式打断后续环节
			throw new FileNotFoundException("Trust keystore file is not found");
		}

		FileInputStream inputStream = new FileInputStream(trustKeyStoreFile);
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
			KeyStore tks = KeyStore.getInstance(keystoreType);
			tks.load(inputStream,
					trustKeyStorePassword.toCharArray());
			// Only the certificates in the store are used, so this init takes no password.
			tmf.init(tks);
			tms = tmf.getTrustManagers();
		} catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe("Load trustkeystore fail :" + e.getMessage());
			}
			throw e;
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return tms;
	}

	/**
	 * 获取（首次调用时创建并初始化）SSL上下文
	 * 
	 * @param protocol
	 * @param keyStoreType
	 * @param keyStore
	 * @param keyStorePassword
	 * @param trustKeyStoreType
	 * @param trustKeyStore
	 * @param trustKeyStorePassword
	 * @return
	 * @throws Exception
	 */
	public static final SSLContext getSSLContext(String protocol,
			String keyStoreType, String keyStore, String keyStorePassword,
			String trustKeyStoreType, String trustKeyStore,
			String trustKeyStorePassword) throws Exception {
		// Once set, the context is returned for every later call whatever protocol or stores are
		// passed.
		if (context != null) {
			return context;
		}
		SSLContext newContext = SSLContext.getInstance(protocol);
		// If the trust store then fails, the key managers stay cached from this call and are
		// reused on the retry.
		KeyManager[] kms = getClientKeyManagers(keyStoreType, keyStore,
				keyStorePassword);
		TrustManager[] tms = getClientTrustManagers(trustKeyStoreType,
				trustKeyStore, trustKeyStorePassword);
		newContext.init(kms, tms, new SecureRandom());
		// Assigned only after init succeeds, so a failed init leaves context null.
		context = newContext;
		return context;
	}

}
