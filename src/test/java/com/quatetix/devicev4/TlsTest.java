package com.quatetix.devicev4;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.HSMPool;
import hsm.StandInHsm;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The stand-in serves TLS from a keystore that keytool makes; the client trusts its certificate
 * and leaves out suites by an exclude filter.
 */
class TlsTest extends StandInCase {
    static final String STOREPASS = "changeit";

    /**
     * Runs keytool from the running JDK with errors merged into its output. waitFor blocks until
     * keytool ends, and a nonzero exit fails the test.
     */
    static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).start().waitFor());
    }

    /** A device keystore hsm.p12 in dir, and trust.p12 holding the certificate of alias. */
    static String tls(Path dir, String alias) throws Exception {
        keytool("-genkeypair", "-alias", alias, "-keyalg", "RSA", "-dname", "CN=" + alias,
                "-keystore", dir.resolve(alias + ".p12").toString(), "-storepass", STOREPASS);
        keytool("-exportcert", "-alias", alias, "-keystore", dir.resolve(alias + ".p12").toString(),
                "-storepass", STOREPASS, "-file", dir.resolve(alias + ".cer").toString());
        keytool("-importcert", "-noprompt", "-alias", alias, "-file", dir.resolve(alias + ".cer").toString(),
                "-keystore", dir.resolve("trust.p12").toString(), "-storepass", STOREPASS);
        hsm = new StandInHsm(0, PASSWORD, dir.resolve("hsm.p12").toString(), STOREPASS).start();
        return config(server(1, "127.0.0.1", hsm.getPort(), PASSWORD), "ssl=true", "protocol=TLSv1.2", "excludeCipherSuiteFilter=.*CHACHA20.*",
                "keyStorePassword=" + STOREPASS, "trustKeyStore=" + dir.resolve("trust.p12"), "trustKeyStorePassword=" + STOREPASS);
    }

    @BeforeAll
    static void connect() throws Exception {
        main = new Main(null, tls(Files.createTempDirectory("tls"), "hsm"));
    }

    @Test
    void itemsWorkOverTls() throws Exception {
        String printed = menu("1", "2", "16");
        assertTrue(printed.contains("DeviceName=StandInHsm"), printed);
        assertEquals(32, hex(printed, "-->Random:")[0].length());
    }

    @Test
    void anExcludeFilterAloneEnablesNoSuiteBeyondTheDefault() throws Exception {
        SSLSocket socket = (SSLSocket) HSMPool.getPool().getAllSessions().get(0).getEverySocket().getSocket();
        List<String> enabled = List.of(socket.getEnabledCipherSuites());
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(null, null, null);
        // Init with nulls gives the default TLSv1.2 suites. Every enabled suite must be among
        // them, so the exclude filter only took suites away.
        assertTrue(List.of(context.getDefaultSSLParameters().getCipherSuites()).containsAll(enabled), enabled.toString());
        assertTrue(!enabled.isEmpty() && enabled.stream().noneMatch(suite -> suite.contains("CHACHA20")), enabled.toString());
    }
}
