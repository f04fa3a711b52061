package com.quatetix.devicev4;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.HSMPool;
import com.quatetix.devicev4.util.BytesUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Both password forms, and a pool of several sessions. */
class LoginTest extends StandInCase {

    @Test
    void encryptedPasswordFormLogsIn() throws Exception {
        Cipher sm4 = Cipher.getInstance("SM4/ECB/NoPadding", new BouncyCastleProvider());
        sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "SM4"));
        String encrypted = BytesUtil.bytes2hex(sm4.doFinal(Arrays.copyOf(PASSWORD.getBytes(), 16)));
        HSMPool.release();
        main = new Main(null, config(server(1, "127.0.0.1", hsm.getPort(), encrypted)));
        assertTrue(menu("1").contains("DeviceName=StandInHsm"));
    }

    @Test
    void poolOfThreeSessions() throws Exception {
        HSMPool.release();
        main = new Main(null, config(server(1, "127.0.0.1", hsm.getPort(), PASSWORD), "poolsize=3"));
        long end = System.currentTimeMillis() + 10000;
        while (HSMPool.getPool().getAllSessions().size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(3, HSMPool.getPool().getAllSessions().size());
        assertEquals(3, hex(menu("2", "8", "2", "8", "2", "8"), "-->Random:").length);
    }
}
