package com.rensanex.h.os06.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

/** Job 3: the management centre button calls what the MANAGERCENTER setting names. */
@RunWith(RobolectricTestRunner.class)
public class ManagementCentreCallTest {

    static final int TALK = GVS_Protocol.TALKBACK_FUNCTION;

    static void callAsk(DatagramSocket device, byte[] to) {
        DatagramPacket ask = Panel.receive(device, p -> Panel.isFrame(p, TALK, GVS_Protocol.COM_CALL_ASK), 8000);
        assertArrayEquals(to, Arrays.copyOfRange(ask.getData(), 10, 16));
    }

    @Test
    public void callsTheRoomOrTheGuardUnitThenTheGuard() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit().putString("switchcallmanager", "1").commit();
        MainActivity main = Panel.startToMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_call_manager).getVisibility());

        // the centre set to a room: its indoor monitor is called
        MyApp.getSettingBusiness().setSettingItem("MANAGERCENTER", "0-1-0101");
        byte[] monitor = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, "0-1-0101-1");
        DatagramSocket room = Panel.peer(ConvertIP.change_IDToIP(monitor), GVS_Protocol.COMMON_PORT);
        main.findViewById(R.id.iv_call_manager).performClick();
        CallingActivity calling = Robolectric.buildActivity(CallingActivity.class, Panel.waitForStart(main, CallingActivity.class, 5000)).setup().get();
        callAsk(room, monitor);
        // the visitor hangs up: the panel asks the flat to hang up and goes back to a main screen
        calling.findViewById(R.id.btn_handup).performClick();
        Panel.receive(room, p -> Panel.isFrame(p, TALK, GVS_Protocol.COM_HANDUP_ASK), 5000);
        Panel.sendToPanel(room, Panel.gvsFrame(GVS_Protocol.localAddr, monitor, TALK, GVS_Protocol.COM_HANDUP_REPLY, 0));
        main = Robolectric.buildActivity(MainActivity.class, Panel.waitForStart(calling, MainActivity.class, 10000)).setup().get();

        // the default centre: the guard unit's group address, which on this loopback network is a host of it
        MyApp.getSettingBusiness().setSettingItem("MANAGERCENTER", "GUARDUNIT:0-0-0");
        DatagramSocket guardUnit = Panel.peer(ConvertIP.getMulticastIP(1, new byte[]{0, 0, 0, 0, 0, 2}), GVS_Protocol.COMMON_PORT);
        DatagramSocket guard = Panel.peer(ConvertIP.getMulticastIP(1, new byte[]{0, 0, 0, 0, 0, 1}), GVS_Protocol.COMMON_PORT);
        main.findViewById(R.id.iv_call_manager).performClick();
        callAsk(guardUnit, GVS_Protocol.guardUnitAddr);
        calling = Robolectric.buildActivity(CallingActivity.class, Panel.waitForStart(main, CallingActivity.class, 5000)).setup().get();
        assertEquals(calling.getString(R.string.calling_managers), calling.<TextView>findViewById(R.id.tv_callinfo).getText().toString());

        // no guard unit answers: the panel calls the guard (the management machine) instead
        callAsk(guard, GVS_Protocol.guardAddr);
        Panel.sendToPanel(guard, Panel.gvsFrame(GVS_Protocol.localAddr, new byte[]{GVS_Protocol.DEV_GUARD, 0, 1, 0, 0, 0},
                TALK, GVS_Protocol.COM_HANDUP_ASK, 0));
        Panel.waitForStart(calling, MainActivity.class, 10000);
    }
}
