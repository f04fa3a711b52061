/*
 * Logs a new Main in to the StandInHsm under several conditions and checks that menu item 1 still
 * reaches the device. The conditions are a password given as SM4-encrypted hex, a reply split
 * across segments by a relay, and pools of several sessions. Each test calls HSMPool.release
 * before building Main, so the new Main builds its pool from its own config and not from the one
 * left by an earlier test.
 */
package com.quatetix.devicev4;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.HSMPool;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.HSMSession;
import com.quatetix.devicev4.util.BytesUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Both password forms, a reply that arrives in pieces, and a pool of several sessions. */
class LoginTest extends StandInCase {

    @Test
    void encryptedPasswordFormLogsIn() throws Exception {
        Cipher sm4 = Cipher.getInstance("SM4/ECB/NoPadding", new BouncyCastleProvider());
        sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "SM4"));
        // Arrays.copyOf pads the 8-character password with zero bytes to one 16-byte block, which
        // NoPadding requires. The hex of the result becomes the config password.
        String encrypted = BytesUtil.bytes2hex(sm4.doFinal(Arrays.copyOf(PASSWORD.getBytes(), 16)));
        HSMPool.release();
        main = new Main(null, config(server(1, "127.0.0.1", hsm.getPort(), encrypted)));
        assertTrue(menu("1").contains("DeviceName=StandInHsm"));
    }

    @Test
    void aReplyInSeveralSegmentsIsReadWhole() throws Exception {
        // Relays bytes between Main and the device on a free port. Requests pass straight through,
        // but each reply is sent as its first byte, a 50 ms pause, then the rest. Main must
        // therefore keep reading until the whole reply has arrived.
        ServerSocket relay = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            try (Socket client = relay.accept(); Socket device = new Socket("127.0.0.1", hsm.getPort())) {
                // Turns off Nagle's algorithm so the one-byte write leaves at once and is not
                // merged with the rest.
                client.setTcpNoDelay(true);
                new Thread(() -> {
                    try {
                        client.getInputStream().transferTo(device.getOutputStream());
                    } catch (IOException e) {
                    }
                }).start();
                byte[] buf = new byte[65536];
                for (int n; (n = device.getInputStream().read(buf)) > 0; ) {
                    client.getOutputStream().write(buf, 0, 1);
                    Thread.sleep(50);
                    client.getOutputStream().write(buf, 1, n - 1);
                }
            } catch (Exception e) {
            }
        });
        // A daemon thread does not keep the JVM alive if the relay is still blocked when the tests
        // end.
        thread.setDaemon(true);
        thread.start();
        HSMPool.release();
        main = new Main(null, config(server(1, "127.0.0.1", relay.getLocalPort(), PASSWORD)));
        assertTrue(menu("1").contains("DeviceName=StandInHsm"));
    }

    @Test
    void sessionsBorrowedWhileThePoolIsBuiltAreAllReturned() throws Exception {
        HSMPool.release();
        // poolsize=200 makes the pool keep growing after the constructor returns. Meanwhile six
        // threads borrow and return sessions until all 200 exist, so borrowing overlaps pool
        // growth.
        main = new Main(null, config(server(1, "127.0.0.1", hsm.getPort(), PASSWORD), "poolsize=200"));
        HSMPool pool = HSMPool.getPool();
        ExecutorService borrowers = Executors.newFixedThreadPool(6);
        for (int i = 0; i < 6; i++) {
            borrowers.execute(() -> {
                while (pool.getAllSessions().size() < 200) {
                    pool.release(pool.getSession());
                }
            });
        }
        borrowers.shutdown();
        assertTrue(borrowers.awaitTermination(60, TimeUnit.SECONDS));
        Set<HSMSession> idle = new HashSet<>();
        // Takes all 200 sessions without returning any. If a borrowed session had not come back to
        // the idle set, getSession could wait, and the preemptive timeout turns that hang into a
        // failure.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            for (int i = 0; i < 200; i++) {
                idle.add(pool.getSession());
            }
        });
        // The 200 sessions taken must be exactly the pool's whole set, with no duplicates and none
        // missing.
        assertEquals(new HashSet<>(pool.getAllSessions()), idle);
    }

    @Test
    void poolOfThreeSessions() throws Exception {
        HSMPool.release();
        main = new Main(null, config(server(1, "127.0.0.1", hsm.getPort(), PASSWORD), "poolsize=3"));
        // Polls every 100 ms for up to 10 s while the pool fills to three sessions.
        long end = System.currentTimeMillis() + 10000;
        while (HSMPool.getPool().getAllSessions().size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(3, HSMPool.getPool().getAllSessions().size());
        // Three runs of item 2 asking for 8 bytes; each must print one random result.
        assertEquals(3, hex(menu("2", "8", "2", "8", "2", "8"), "-->Random:").length);
    }
}
