/*
 * Reads client settings from a properties stream. HSM server entries are collected once in the
 * constructor. Every other setting is parsed from the properties on each getter call, with a
 * default as fallback. SDSCryptoFactory builds one and passes it to HSMPool.initialize.
 */
package com.quatetix.devicev4.crypto_hsm.config;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.bean.HSMInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The client's settings, a properties file: server1.ip, server1.port, server1.password up to
 * server10; poolsize; connectTimeout and serviceTimeout in seconds; ssl, protocol, keyStore,
 * keyStorePassword, keyStoreType, trustKeyStore, trustKeyStorePassword, trustKeyStoreType,
 * includeCipherSuiteFilter, excludeCipherSuiteFilter.
 */
public class ConfigFile {
	private Properties properties = new Properties();
	private List<HSMInfo> servers = new ArrayList<HSMInfo>();

	public ConfigFile(InputStream in) throws IOException {
		properties.load(in);
		// Each of slots 1 to 10 is probed and a slot without an ip is skipped, so entries for
		// server1 and server3 give a list of two in that order.
		for (int i = 1; i <= 10; i++) {
			String ip = properties.getProperty("server" + i + ".ip");
			if (ip != null) {
				// A listed ip needs a port: a missing port makes trim throw NullPointerException,
				// and a non-number makes parseInt throw NumberFormatException. The password is
				// kept untrimmed and may be null.
				servers.add(new HSMInfo(ip.trim(), Integer.parseInt(properties.getProperty("server" + i + ".port").trim()),
						properties.getProperty("server" + i + ".password")));
			}
		}
	}

	private String get(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue).trim();
	}

	/**
	 * Returns the field itself, so changes made by a caller show in later calls.
	 */
	public List<HSMInfo> getServer() {
		return servers;
	}

	public int getPoolsize() {
		return Integer.parseInt(get("poolsize", "1"));
	}

	public int getConnectTimeout() {
		return Integer.parseInt(get("connectTimeout", "5"));
	}

	public int getServiceTimeout() {
		return Integer.parseInt(get("serviceTimeout", "30"));
	}

	/**
	 * Only "true", in any letter case, gives true; values such as "yes" or "1" give false.
	 */
	public boolean isSsl() {
		return Boolean.parseBoolean(get("ssl", "false"));
	}

	public String getProtocol() {
		return get("protocol", "TLSv1.2");
	}

	public String getKeyStore() {
		return get("keyStore", "");
	}

	public String getKeyStorePassword() {
		return get("keyStorePassword", "");
	}

	public String getKeyStoreType() {
		return get("keyStoreType", "PKCS12");
	}

	public String getTrustKeyStore() {
		return get("trustKeyStore", "");
	}

	public String getTrustKeyStorePassword() {
		return get("trustKeyStorePassword", "");
	}

	public String getTrustKeyStoreType() {
		return get("trustKeyStoreType", "PKCS12");
	}

	public String getIncludeCipherSuiteFilter() {
		return get("includeCipherSuiteFilter", "");
	}

	public String getExcludeCipherSuiteFilter() {
		return get("excludeCipherSuiteFilter", "");
	}
}
