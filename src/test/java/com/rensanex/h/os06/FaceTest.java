package com.rensanex.h.os06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanex.h.os06.activity.FaceEditActivity;
import com.rensanex.h.os06.activity.FaceManageEntranceActivity;
import com.rensanex.h.os06.activity.FaceRegisterActivity;
import com.rensanex.h.os06.activity.FaceRegisteringActivity;
import com.rensanex.h.os06.activity.FaceUnlockActivity;
import com.rensanex.h.os06.activity.MainActivity;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * A resident's own face, behind the face licence (the test's own call): enrolment from the face management
 * entrance, its commit to the management PC, recognition unlock, the room's faces and their deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceTest {

    /** The lock-0 open frame the panel writes to the MCU. */
    static final String UNLOCK = String.format("FF5508%02X%02X0001", MCU_Protocol.DOOR_CONTROL, MCU_Protocol.UNLOCK_OR_CLOSE_DOOR);

    @After
    public void cameraOff() {
        Panel.showFace(null);
    }

    @Test
    public void residentEnrolsAFaceThatOpensTheDoorThenDeletesIt() throws Exception {
        Panel.passFaceLicence();
        Panel.showFace(false);
        MainActivity main = Panel.startToMain();
        MyApp.getSettingBusiness().setSettingItem("SELFREGISTER", "1");
        DatagramSocket pc = Panel.peer(Panel.LOOPBACK, GVS_Protocol.COMMON_PORT);

        FaceRegisterActivity menu = openFaceMenu(main);
        shadowOf(menu.<ListView>findViewById(R.id.lv_set_list)).performItemClick(0);
        ActivityController<FaceRegisteringActivity> registering =
                Robolectric.buildActivity(FaceRegisteringActivity.class, started(menu, FaceRegisteringActivity.class)).setup();
        Panel.waitFor("the registration", () -> Panel.event("CUSTOM_REGISTER_SUCCESS") != null, 20000);
        closed(registering);

        // the new face goes to the management PC, which keeps it as its picture 55 of its user 12
        JSONObject commit = FaceSyncTest.pcReceive(pc, "syncCommitAsk", "");
        String faceId = commit.getString("taskId");
        JSONObject person = commit.getJSONObject("params");
        assertEquals("00-1-0101", person.getString("room"));
        assertEquals("add", person.getJSONArray("pictureList").getJSONObject(0).getString("op"));
        commitDone(pc, faceId);

        // another person is not recognised; the resident is, and the door opens
        Panel.showFace(true);
        main.findViewById(R.id.ll_unlock).performClick();
        ActivityController<FaceUnlockActivity> unlock =
                Robolectric.buildActivity(FaceUnlockActivity.class, started(main, FaceUnlockActivity.class)).setup();
        Panel.waitFor("the unknown face", () -> Panel.event("CUSTOM_FACE_UNREGISTER") != null, 10000);
        assertEquals(0, unlocks());
        Panel.showFace(false);
        Panel.waitFor("the door to open", () -> unlocks() == 1, 10000);
        assertEquals(faceId, Panel.event("CUSTOM_RECONIZE_SUCCESS").getArg2());
        closed(unlock);

        // the room's faces: the resident's one, deleted here and at the PC
        FaceRegisterActivity again = openFaceMenu(main);
        shadowOf(again.<ListView>findViewById(R.id.lv_set_list)).performItemClick(1);
        FaceEditActivity edit = Robolectric.buildActivity(FaceEditActivity.class, started(again, FaceEditActivity.class)).setup().get();
        Panel.waitFor("the room's faces", () -> "1/1".equals(text(edit, R.id.faca_manage_tip1)), 5000);
        assertTrue(text(edit, R.id.faca_manage_tip3).endsWith("1-101"));
        edit.findViewById(R.id.confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        JSONObject picture = FaceSyncTest.pcReceive(pc, "syncCommitAsk", "delete")
                .getJSONObject("params").getJSONArray("pictureList").getJSONObject(0);
        assertEquals(FaceSyncTest.PICTURES + "55.jpg", picture.getString("url"));
        commitDone(pc, faceId);
        Panel.waitFor("the face to go", () -> "0/0".equals(text(edit, R.id.faca_manage_tip1)), 5000);
    }

    /** The screen leaves (it finishes, or the app goes back to the main screen): the system pauses and destroys it. */
    static void closed(ActivityController<?> screen) {
        Panel.waitFor("the screen to close", () -> screen.get().isFinishing() || shadowOf(screen.get())
                .peekNextStartedActivity() != null && MainActivity.class.getName().equals(shadowOf(screen.get())
                .peekNextStartedActivity().getComponent().getClassName()), 10000);
        screen.pause().stop().destroy();
    }

    /** The PC takes the committed face: its reply, then its finish ask, which the panel answers. */
    private static void commitDone(DatagramSocket pc, String faceId) throws Exception {
        FaceSyncTest.pcSend(pc, GVS_Protocol.SYNC_COMMIT_REPLY, new JSONObject().put("type", "face")
                .put("action", "syncCommitReply").put("taskId", faceId).put("result", "ok").put("userId", "12")
                .put("pics", new org.json.JSONArray().put(new JSONObject().put("url", FaceSyncTest.PICTURES + "55.jpg"))));
        Panel.idle(500);
        FaceSyncTest.pcSend(pc, GVS_Protocol.SYNC_COMMIT_FINISH_ASK, new JSONObject().put("type", "face")
                .put("action", "syncCommitFinishAsk").put("taskId", faceId).put("result", "ok"));
        FaceSyncTest.pcReceive(pc, "syncCommitFinishReply", faceId);
    }

    /**
     * Five taps on the logo, then the room number and the resident's personal password, which the room's
     * indoor unit confirms: the face menu of room 0101.
     */
    static FaceRegisterActivity openFaceMenu(MainActivity main) throws Exception {
        View logo = main.findViewById(R.id.iv_logo);
        for (int i = 0; i < 5; i++) {
            logo.performClick();
        }
        FaceManageEntranceActivity entrance = Robolectric.buildActivity(FaceManageEntranceActivity.class,
                started(main, FaceManageEntranceActivity.class)).setup().get();

        DatagramSocket indoor = Panel.peer(ConvertIP.getMulticastIP(3, GVS_Protocol.strToAddr(97, "00-1-0101-1")),
                GVS_Protocol.COMMON_PORT);
        for (String keys : new String[]{"0101", "123456"}) {
            for (char key : keys.toCharArray()) {
                entrance.findViewById(R.id.class.getField("btn_dial_" + key).getInt(null)).performClick();
            }
            entrance.findViewById(R.id.btn_dial_ok).performClick();
        }
        Panel.receive(indoor, p -> p.getData()[38] == GVS_Protocol.ENTRANCEGUARD_FUNCTION && p.getData()[39] == GVS_Protocol.COM_CARD_PW_UNLOCK, 5000);
        byte[] accepted = Panel.udpFrame(GVS_Protocol.ENTRANCEGUARD_FUNCTION, GVS_Protocol.COM_CARD_PW_UNLOCK_REPLAY, new byte[]{1});
        indoor.send(new DatagramPacket(accepted, accepted.length, FaceSyncTest.panel()));
        indoor.close();
        Intent menu = started(entrance, FaceRegisterActivity.class);
        assertEquals("00-1-0101", menu.getStringExtra("roomNumber"));
        return Robolectric.buildActivity(FaceRegisterActivity.class, menu).setup().get();
    }

    /** The screen of this class that the app starts next (from this screen or from the application). */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        Panel.waitFor(screen.getSimpleName(), () -> {
            for (Intent next = Panel.nextStartedActivity(from); next != null && found[0] == null; next = Panel.nextStartedActivity(from)) {
                found[0] = screen.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        }, 5000);
        return found[0];
    }

    static long unlocks() {
        return Panel.mcuSentSinceLaunch().stream().filter(f -> f.startsWith(UNLOCK)).count();
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(activity.<TextView>findViewById(id).getText());
    }
}
