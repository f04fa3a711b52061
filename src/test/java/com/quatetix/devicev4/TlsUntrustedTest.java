package com.quatetix.devicev4;

import com.quatetix.devicev4.api.CryptoException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertThrows;

/** A truststore without the stand-in's certificate: no login, no menu. */
class TlsUntrustedTest extends StandInCase {

    /**
     * Hides any superclass static connect of that name, so nothing connects before the test.
     */
    @BeforeAll
    static void connect() {
    }

    @Test
    void untrustedCertificateEndsBeforeTheMenu() throws Exception {
        Path dir = Files.createTempDirectory("tls");
        TlsTest.keytool("-genkeypair", "-alias", "hsm", "-keyalg", "RSA", "-dname", "CN=hsm",
                "-keystore", dir.resolve("hsm.p12").toString(), "-storepass", TlsTest.STOREPASS);
        String config = TlsTest.tls(dir, "other");
        assertThrows(CryptoException.class, () -> new Main(null, config));
    }
}
