package com.rensanex.h.os06.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rensanex.general.encrypt.GVS_Encrypt;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.presenter.NoticeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Alarms (SecurityAlarmBusiness), notices (NoticeBusiness) and the lift linkage (LiftBusiness):
 * the tamper switch reports to the PC until the PC acknowledges; a notice from the PC is acknowledged;
 * an indoor unit's unlock has the panel ask the unit's floor and call the lift to it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmNoticeLiftTest {

    public static final CopyOnWriteArrayList<NoticeEvent> notices = new CopyOnWriteArrayList<>();

    /** Keeps the notices the panel posts (an EventBus subscriber must be a public class). */
    public static class Notices {
        @Subscribe
        public void onNotice(NoticeEvent notice) {
            notices.add(notice);
        }
    }

    @Test
    public void alarmsNoticesAndLiftReachTheirPeers() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("tamperswich", "1").putString("liftlinkswich", "1").commit();
        Panel.startToMain();
        EventBus.getDefault().register(new Notices());
        byte[] pc = GVS_Protocol.getPCAddress();
        try (DatagramSocket peer = Panel.peer(Panel.LOOPBACK, GVS_Protocol.COMMON_PORT)) {
            // the MCU reports the panel torn off (source 7, tamper report 4): the PC is told, type 0x10
            mcu(7, 4, 0, 1);
            byte[] alarm = Gvs.expect(peer, GVS_Protocol.SECURITYALARM_FUNCTION, GVS_Protocol.COM_ALARM_ASK, 5000);
            assertEquals(0x10, alarm[5]);
            // once the PC acknowledges the report's number, the panel stops repeating it (every 5 s)
            Gvs.toPanel(peer, pc, GVS_Protocol.SECURITYALARM_FUNCTION, GVS_Protocol.COM_ALARM_REPLAY, Arrays.copyOf(alarm, 2));
            assertSilent(peer, GVS_Protocol.SECURITYALARM_FUNCTION, 7000);

            // a notice (type 3, number, text in UTF-16LE from byte 127): acknowledged with its number
            byte[] notice = new byte[627];
            notice[0] = 3;
            System.arraycopy(new byte[]{0x11, 0x22, 0x33, 0x44}, 0, notice, 1, 4);
            byte[] text = "Lift service on Monday".getBytes(StandardCharsets.UTF_16LE);
            System.arraycopy(text, 0, notice, 127, text.length);
            Gvs.toPanel(peer, pc, GVS_Protocol.NOTICE_FUNCTION, GVS_Protocol.COM_NOTICE_ASK, notice);
            assertArrayEquals(new byte[]{0x11, 0x22, 0x33, 0x44, 1}, Gvs.expect(peer, GVS_Protocol.NOTICE_FUNCTION, GVS_Protocol.COM_NOTICE_REPLAY, 5000));
            Panel.waitFor("the notice to be posted", () -> notices.size() == 1, 2000);
        }

        // an indoor unit opens the door for an app (type 0x8A) from room 01-01-0101
        byte[] indoor = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, "01-01-0101-1");
        byte[] lift = GVS_Protocol.getLiftLinkAddress();
        try (DatagramSocket unit = Panel.peer(ConvertIP.change_IDToIP(indoor), GVS_Protocol.COMMON_PORT);
             DatagramSocket controller = Panel.peer(ConvertIP.change_IDToIP(lift), GVS_Protocol.COMMON_PORT)) {
            byte[] number = {1, 2, 3, 4, 5, 6, 7, 8};
            byte[] cipher = new byte[8];
            GVS_Encrypt.udpEecrypt(number, cipher);
            ByteArrayOutputStream ask = new ByteArrayOutputStream();
            ask.write(new byte[]{0x01, 0x00, (byte) 0x8A, 0});
            ask.write(number);
            ask.write(cipher);
            ask.write("{\"sourceAddr\":\"IS:01-01-0101-1\",\"roomNumber\":\"01-01-0101\"}".getBytes(StandardCharsets.US_ASCII));
            Gvs.toPanel(unit, indoor, GVS_Protocol.ENTRANCEGUARD_FUNCTION, GVS_Protocol.COM_REMOTE_UNLOCK_ASK, ask.toByteArray());
            Gvs.expect(unit, GVS_Protocol.ENTRANCEGUARD_FUNCTION, GVS_Protocol.COM_REMOTE_UNLOCK_REPLY, 5000);

            // the panel asks the unit its floor, the unit answers 5: the lift is called to floor 5 for that room
            Gvs.expect(unit, GVS_Protocol.LIFTLINK_FUNCTION, GVS_Protocol.COM_FLOOR_ASK, 5000);
            Gvs.toPanel(unit, indoor, GVS_Protocol.LIFTLINK_FUNCTION, GVS_Protocol.COM_FLOOR_REPLY, new byte[]{5});
            byte[] call = Gvs.expect(controller, GVS_Protocol.LIFTLINK_FUNCTION, GVS_Protocol.COM_LINKLIFT_ASK, 5000);
            assertEquals(0, call[0]);
            assertArrayEquals(GVS_Protocol.localAddr, Arrays.copyOfRange(call, 2, 8));
            assertArrayEquals(ChangNumUtils.intToByteLift(5), Arrays.copyOfRange(call, 8, 17));
            assertArrayEquals(indoor, Arrays.copyOfRange(call, 17, 23));
        }
    }

    /** A frame from the MCU. */
    private static void mcu(int source, int command, int... data) throws Exception {
        Panel.mcuSend(Panel.mcuFrame(source, command, data));
    }

    private static void assertSilent(DatagramSocket peer, int function, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            java.net.DatagramPacket p = new java.net.DatagramPacket(new byte[2048], 2048);
            try {
                peer.receive(p);
                assertTrue("function " + function + " again", p.getLength() < 42 || (p.getData()[Gvs.FUNCTION] & 0xff) != function);
            } catch (SocketTimeoutException e) {
                Panel.idle(0);
            }
        }
    }
}
