/*
 * Checks how Main.main handles its argument forms and how Main reacts to failed logins, and also
 * runs menu items 1 and 2. Tests that release the pool or use another device call connect in a
 * finally block. That way later tests again share a logged-in Main on a fresh StandInHsm.
 */
package com.quatetix.devicev4;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.HSMPool;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.bean.ReqLogin;
import hsm.StandInHsm;
import org.junit.jupiter.api.Test;
import org.opentest4j.TestAbortedException;

import java.net.BindException;
import java.net.ServerSocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The start forms of main(), and menu items 1 and 2. */
class StartTest extends StandInCase {

    @Test
    void noArgumentPrintsVersionAndUsage_otherArgumentsHelloWorld() throws Exception {
        // With no argument Main prints the version header and usage text, and with the single
        // argument foo it prints only Hello world!.
        String usage = type(() -> Main.main(new String[0]));
        assertTrue(usage.startsWith("[Version]\n" + CryptoVersion.version + "[调用]"), usage);
        assertTrue(usage.contains("SwxaDeviceFactory.getInstance(String deviceFactoryName, String userConfigFile)"));
        assertEquals("Hello world!\n", type(() -> Main.main(new String[]{"foo"})));
    }

    @Test
    void factoryAndConfigFormsReachTheDevice() throws Exception {
        String cfg = config(server(1, "127.0.0.1", hsm.getPort(), PASSWORD));
        // Three arguments: the factory name, default and the config path. Typing 1 then 0 runs
        // item 1 and leaves.
        String printed = type(() -> Main.main(new String[]{"quatetix", "default", cfg}), "1", "0");
        assertTrue(printed.contains("3个参数：quatetix default userConfigFile\n"));
        assertTrue(printed.contains("DeviceName=StandInHsm\nDeviceSerial=SI" + hsm.getPort() + "\n"), printed);
        // The factory name must match regardless of case, and a factory class name may take the
        // place of default.
        printed = type(() -> Main.main(new String[]{"QUATETIX", "com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory", cfg}), "1", "0");
        assertTrue(printed.contains("DeviceName=StandInHsm"), printed);
        // A class that cannot be found, or one that is not a factory, must raise CryptoException.
        assertThrows(CryptoException.class, () -> type(() -> Main.main(new String[]{"quatetix", "no.such.Factory"})));
        assertThrows(CryptoException.class, () -> type(() -> Main.main(new String[]{"quatetix", "java.lang.String", cfg})));
    }

    /** The shipped config points at this machine's port 8008. */
    @Test
    void shippedConfigForms() throws Exception {
        StandInHsm shipped;
        try {
            // The shipped config needs port 8008. If that port is taken the test is aborted, not
            // failed.
            shipped = new StandInHsm(8008, PASSWORD, null, null).start();
        } catch (BindException busy) {
            throw new TestAbortedException("port 8008 is taken");
        }
        try {
            for (String[] args : new String[][]{{"quatetix"}, {"quatetix", "default"}, {"quatetix", SwxaDeviceFactory.DEFAULT_FACTORY}}) {
                // Release the pool before each form so that each form logs in from its own config
                // and does not reuse the previous pool.
                HSMPool.release();
                String printed = type(() -> Main.main(args), "1", "0");
                assertTrue(printed.contains("DeviceSerial=SI8008\n"), printed);
            }
        } finally {
            shipped.close();
            // Starts a new device and Main for the tests that follow, since the pool now points at
            // port 8008.
            connect();
        }
    }

    @Test
    void loginRefusedNoDeviceOrNoPasswordEndsBeforeTheMenu() throws Exception {
        HSMPool.release();
        try {
            // A wrong password must be refused before the menu starts.
            String wrong = config(server(1, "127.0.0.1", hsm.getPort(), "87654321"));
            assertThrows(CryptoException.class, () -> new Main(null, wrong));
            int closed;
            // Binding and then closing a socket gives a port that nothing is listening on.
            try (ServerSocket socket = new ServerSocket(0)) {
                closed = socket.getLocalPort();
            }
            String none = config(server(1, "127.0.0.1", closed, PASSWORD));
            assertThrows(CryptoException.class, () -> new Main(null, none));
            String empty = config(server(1, "127.0.0.1", hsm.getPort(), ""));
            // An empty password must be refused with exactly this message.
            assertEquals("HSM password cannot be null", assertThrows(CryptoException.class, () -> new Main(null, empty)).getMessage());
        } finally {
            connect();
        }
    }

    @Test
    void deviceInfo() throws Exception {
        String printed = menu("1");
        assertTrue(printed.contains("IssuerName=Stand-in\nDeviceName=StandInHsm\nDeviceSerial=SI" + hsm.getPort()), printed);
    }

    @Test
    void randomOfTheLengthAsked_aNonNumberEndsTheProgram() throws Exception {
        // 16 bytes print as 32 hex characters and 32 bytes as 64. Two 32-byte draws must differ.
        String[] random = hex(menu("2", "16", "2", "32", "2", "32"), "-->Random:");
        assertEquals(32, random[0].length());
        assertEquals(64, random[1].length());
        assertNotEquals(random[1], random[2]);
        // A choice that is not a number is not caught by the menu, so NumberFormatException
        // reaches the caller.
        assertThrows(NumberFormatException.class, () -> menu("x"));
    }

    @Test
    void reqLoginMainRuns() throws Exception {
        // ReqLogin.main must print nothing, to either out or err.
        assertEquals("", type(() -> ReqLogin.main(new String[0])));
    }
}
