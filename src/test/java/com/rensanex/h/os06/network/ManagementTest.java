package com.rensanex.h.os06.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.business.product.ProductBusiness;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;

/** The management PC asks the panel (ManagerBusiness, function 7): ping, configuration, time, versions. */
@RunWith(RobolectricTestRunner.class)
public class ManagementTest {

    @Test
    public void panelAnswersTheManagementPc() throws Exception {
        Panel.startToMain();
        byte[] pc = GVS_Protocol.getPCAddress();
        byte[] mac = ChangNumUtils.hexStr2Bytes(MyApp.getSettingBusiness().readMac().replace(":", ""));
        try (DatagramSocket peer = Panel.peer(Panel.LOOPBACK, GVS_Protocol.COMMON_PORT)) {
            // a frame cut short after its head is dropped, and the panel still answers the next
            Gvs.send(peer, Gvs.panelIp(), GVS_Protocol.COMMON_PORT, Arrays.copyOf(GVS_Protocol.publicHead, 12));
            // ping: the MAC
            Gvs.toPanel(peer, pc, GVS_Protocol.MANAGER_FUNCTION, GVS_Protocol.COM_PING_ASK, new byte[]{0, 1});
            assertArrayEquals(mac, Gvs.expect(peer, GVS_Protocol.MANAGER_FUNCTION, GVS_Protocol.COM_PING_REPLY, 5000));

            // configuration: the first two bytes asked back, then the MAC
            Gvs.toPanel(peer, pc, GVS_Protocol.MANAGER_FUNCTION, GVS_Protocol.COM_CHECK_MAC_ASK, new byte[]{0x12, 0x34});
            byte[] config = Gvs.expect(peer, GVS_Protocol.MANAGER_FUNCTION, GVS_Protocol.COM_CHECK_MAC_REPLY, 5000);
            assertArrayEquals(new byte[]{0x12, 0x34}, Arrays.copyOf(config, 2));
            assertArrayEquals(mac, Arrays.copyOfRange(config, 2, 8));

            // the time as the panel reads it: BCD yy mm dd week hh mm ss, on a 24-hour clock
            Gvs.toPanel(peer, pc, GVS_Protocol.MANAGER_FUNCTION, GVS_Protocol.COM_TIME_ASK, new byte[0]);
            byte[] t = Gvs.expect(peer, GVS_Protocol.MANAGER_FUNCTION, GVS_Protocol.COM_TIME_REPLY, 5000);
            LocalDateTime told = LocalDateTime.of(2000 + bcd(t[0]), bcd(t[1]), bcd(t[2]), bcd(t[4]), bcd(t[5]), bcd(t[6]));
            assertTrue(told + " is now", Math.abs(Duration.between(LocalDateTime.now(), told).getSeconds()) < 10);

            // the PC sets the time: the system app is told it
            byte[] set = {0x31, 0x12, 0x24, 0x02, 0x23, 0x59, 0x30};
            Gvs.toPanel(peer, pc, GVS_Protocol.MANAGER_FUNCTION, GVS_Protocol.COM_TIME_REPLY, set);
            Panel.waitFor("the time to be set", () -> "2031-12-24 23:59:30".equals(SharedPreferencesTool.getString("systemTime", "")), 5000);

            // versions: the panel's software, the MCU's and the system's, each in 50 bytes of UTF-16LE
            Gvs.toPanel(peer, pc, GVS_Protocol.MANAGER_FUNCTION, GVS_Protocol.COM_VERSION_ASK, new byte[0]);
            byte[] versions = Gvs.expect(peer, GVS_Protocol.MANAGER_FUNCTION, GVS_Protocol.COM_VERSION_REPLY, 5000);
            assertEquals(150, versions.length);
            assertEquals(ProductBusiness.getInstance().readSoftwareVersion(), utf16(versions, 0));
            assertTrue(utf16(versions, 50).startsWith("H-OS06_MCU_IC_"));
            assertTrue(System.getProperty("os.version").startsWith(utf16(versions, 100)));
        }
    }

    private static int bcd(byte b) {
        return ConvertIP.BCDToInt(b);
    }

    private static String utf16(byte[] b, int from) {
        return ChangNumUtils.unicodeToString(ChangNumUtils.byte2HexStr(Arrays.copyOfRange(b, from, from + 50), ""));
    }
}
