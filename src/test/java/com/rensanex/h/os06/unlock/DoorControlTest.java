package com.rensanex.h.os06.unlock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.rensanex.general.encrypt.GVS_Encrypt;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.business.doorstate.DoorStateBusiness;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.business.unlock.UnlockBusiness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

/** The exit button and the door-state alarm from the MCU; remote unlock from the flat's monitor and the management PC. */
@RunWith(RobolectricTestRunner.class)
public class DoorControlTest {

    private static final int SECURITY = GVS_Protocol.SECURITYALARM_FUNCTION;
    private static final int DOOR = GVS_Protocol.ENTRANCEGUARD_FUNCTION;

    @Test
    public void exitButtonDoorStateAndRemoteUnlock() throws Exception {
        Panel.startToMain();
        DatagramSocket pc = Panel.peer(Panel.LOOPBACK, GVS_Protocol.COMMON_PORT);
        // the flats' monitors hear the panel's broadcast on its own network (ip 127.0.0.1, marks 255.0.0.0)
        DatagramSocket flats = Panel.peer("127.255.255.255", GVS_Protocol.COMMON_PORT);
        SettingBusiness.getInstance(MyApp.mContext).setSettingItem("doorstateswich", "1");

        // 5. the exit button opens the door
        int opens = Door.opens();
        Panel.mcuSend(Panel.mcuFrame(MCU_Protocol.DOOR_CONTROL, MCU_Protocol.INDOOR_UNLOCK, 0));
        Door.opened(opens);
        assertEquals(MyApp.mContext.getString(R.string.door_open), Door.message());

        // the MCU reports the door open; left open past the limit (120 s from the unlock, here shortened through
        // the limit's own setter), the alarm goes to the management PC and to the flats, and ends when it closes
        Panel.mcuSend(Panel.mcuFrame(MCU_Protocol.DOOR_CONTROL, 3, 0, 1));
        DoorStateBusiness.getInstance().setAlarmTime(2);
        byte[] alarm = Panel.frameData(Panel.receive(pc, p -> Panel.isFrame(p, SECURITY, GVS_Protocol.COM_ALARM_ASK), 8000));
        assertEquals(12, alarm[5]);
        Panel.receive(flats, p -> Panel.isFrame(p, SECURITY, GVS_Protocol.COM_DOOR_ALARM_ASK) && Panel.frameData(p)[2] == 1, 3000);
        Panel.mcuSend(Panel.mcuFrame(MCU_Protocol.DOOR_CONTROL, 3, 0, 0));
        Panel.receive(flats, p -> Panel.isFrame(p, SECURITY, GVS_Protocol.COM_DOOR_ALARM_ASK) && Panel.frameData(p)[2] == 0, 3000);

        // 6. the flat's monitor asks the panel to open lock 0; the answer goes back to it
        byte[] flat = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, "0-1-0101-1");
        DatagramSocket monitor = Panel.peer(ConvertIP.change_IDToIP(flat), GVS_Protocol.COMMON_PORT);
        Panel.sendFrame(monitor, GVS_Protocol.localAddr, flat, DOOR, GVS_Protocol.COM_UNLOCK_ASK, new byte[9]);
        byte[] answer = Panel.frameData(Panel.receive(monitor, p -> Panel.isFrame(p, DOOR, GVS_Protocol.COM_UNLOCK_REPLY), 3000));
        assertArrayEquals(new byte[]{1}, answer);
        Door.opened(opens + 1);

        // the management PC's remote unlock for an app: checked by its code, answered with its number
        remoteUnlock(pc, 1, UnlockBusiness.APP_UNLOCK, true);
        assertArrayEquals(new byte[]{1, 0, 1}, remoteAnswer(pc));
        Door.opened(opens + 2);
        remoteUnlock(pc, 2, UnlockBusiness.APP_UNLOCK, false);   // a wrong check code: no answer, closed
        remoteUnlock(pc, 3, UnlockBusiness.CARD_UNLOCK, true);   // not a remote unlock type: refused
        assertArrayEquals(new byte[]{3, 0, 2}, remoteAnswer(pc));
        Door.stayedClosed(opens + 3);
    }

    /** GVS remote unlock (0x0b): number, unlock type, lock, 8 bytes and their GVS_Encrypt check, the unlocker as JSON. */
    private static void remoteUnlock(DatagramSocket pc, int number, byte type, boolean rightCheck) {
        byte[] who = "{\"sourceAddr\":\"APP:8613800000000\",\"roomNumber\":\"0-1-0101\"}".getBytes(StandardCharsets.US_ASCII);
        byte[] data = new byte[20 + who.length];
        data[0] = (byte) number;
        data[2] = type;
        byte[] random = {9, 8, 7, 6, 5, 4, 3, (byte) number};
        byte[] check = new byte[8];
        GVS_Encrypt.udpEecrypt(random, check);
        check[0] ^= rightCheck ? 0 : 1;
        System.arraycopy(random, 0, data, 4, 8);
        System.arraycopy(check, 0, data, 12, 8);
        System.arraycopy(who, 0, data, 20, who.length);
        Panel.sendFrame(pc, GVS_Protocol.localAddr, GVS_Protocol.getPCAddress(), DOOR, GVS_Protocol.COM_REMOTE_UNLOCK_ASK, data);
    }

    private static byte[] remoteAnswer(DatagramSocket pc) {
        DatagramPacket answer = Panel.receive(pc, p -> Panel.isFrame(p, DOOR, GVS_Protocol.COM_REMOTE_UNLOCK_REPLY), 3000);
        return Panel.frameData(answer);
    }
}
