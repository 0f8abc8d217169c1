package com.rensanex.h.os06.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

/** Job 1: a visitor keys a flat's number on MainActivity; the flat's indoor monitor answers, talks and hangs up. */
@RunWith(RobolectricTestRunner.class)
public class KeypadCallTest {

    static final int TALK = GVS_Protocol.TALKBACK_FUNCTION;

    static void key(MainActivity main, String digits) {
        int[] keys = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
        for (char digit : digits.toCharArray()) {
            main.findViewById(keys[digit - '0']).performClick();
        }
        main.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void theFlatRingsAnswersTalksAndHangsUp() throws Exception {
        MainActivity main = Panel.startToMain();
        // the panel is door station 0-1-1: its keypad calls the rooms of building 0, unit 1
        byte[] monitor = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, "0-1-0101-1");
        DatagramSocket flat = Panel.peer(ConvertIP.change_IDToIP(monitor), GVS_Protocol.COMMON_PORT);

        // a room the building cannot have: the code's own error, and the number is cleared
        key(main, "9999");
        Panel.idle(50);
        TextView error = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content);
        assertEquals(main.getString(R.string.room_num_error), error.getText().toString());
        assertEquals("", main.<TextView>findViewById(R.id.tv_room_number).getText().toString());

        key(main, "0101");
        CallingActivity calling = Robolectric.buildActivity(CallingActivity.class, Panel.waitForStart(main, CallingActivity.class, 5000)).setup().get();
        DatagramPacket ask = Panel.receive(flat, p -> Panel.isFrame(p, TALK, GVS_Protocol.COM_CALL_ASK), 5000);
        assertArrayEquals(monitor, Arrays.copyOfRange(ask.getData(), 10, 16));

        // the monitor answers the request (video, 320x240): the panel rings and counts down
        Panel.sendToPanel(flat, Panel.gvsFrame(GVS_Protocol.localAddr, monitor, TALK, GVS_Protocol.COM_CALL_REPLY, 1, 0, 4));
        TextView left = calling.findViewById(R.id.tv_lefttime);
        Panel.waitFor("the ring count down", () -> left.getText().length() > 0, 5000);

        // the resident picks up: talking
        Panel.sendToPanel(flat, Panel.gvsFrame(GVS_Protocol.localAddr, monitor, TALK, GVS_Protocol.COM_PICK_ASK));
        Panel.receive(flat, p -> Panel.isFrame(p, TALK, GVS_Protocol.COM_PICK_REPLY), 5000);
        TextView info = calling.findViewById(R.id.tv_callinfo);
        Panel.waitFor("the talk page", () -> info.getText().toString().startsWith(calling.getString(R.string.calling_with)), 5000);

        // the resident hangs up: the panel confirms and goes back to the main screen
        Panel.sendToPanel(flat, Panel.gvsFrame(GVS_Protocol.localAddr, monitor, TALK, GVS_Protocol.COM_HANDUP_ASK, 0));
        Panel.receive(flat, p -> Panel.isFrame(p, TALK, GVS_Protocol.COM_HANDUP_REPLY), 5000);
        Panel.waitForStart(calling, MainActivity.class, 10000);
    }
}
