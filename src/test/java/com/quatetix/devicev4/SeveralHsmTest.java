package com.quatetix.devicev4;

import hsm.StandInHsm;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Two HSMs in one config, told apart by their IP (two loopback addresses): a stopped one is
 * skipped, RepairPool logs it back in, and with both stopped the item fails and the menu comes back.
 */
class SeveralHsmTest extends StandInCase {
    static StandInHsm second;

    @BeforeAll
    static void connect() throws Exception {
        hsm = new StandInHsm(0, PASSWORD, null, null).start();
        second = new StandInHsm(0, PASSWORD, null, null).start();
        main = new Main(null, config(server(1, "127.0.0.1", hsm.getPort(), PASSWORD), server(2, "127.0.0.2", second.getPort(), PASSWORD)));
    }

    static String answeredBy(StandInHsm device) {
        return "DeviceSerial=SI" + device.getPort() + "\n";
    }

    @Test
    void aStoppedHsmIsSkippedAndRepaired() throws Exception {
        assertTrue(menu("1").contains(answeredBy(hsm)));
        int port = hsm.getPort();
        hsm.close();
        String printed = menu("1", "2", "8", "1");
        assertTrue(printed.contains(answeredBy(second)), printed);
        assertTrue(printed.split(answeredBy(second)).length == 3 && hex(printed, "-->Random:").length == 1, printed);

        hsm = new StandInHsm(port, PASSWORD, null, null).start();
        long end = System.currentTimeMillis() + 20000;
        while (!menu("1").contains(answeredBy(hsm))) {
            assertTrue(System.currentTimeMillis() < end, "not repaired");
            Thread.sleep(500);
        }

        hsm.close();
        second.close();
        printed = menu("1");
        assertTrue(printed.matches("(?s).*all hsm can not connected .*选择测试：$"), printed);
    }
}
