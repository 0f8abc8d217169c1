package com.rensanex.h.os06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.activity.FaceUnlockActivity;
import com.rensanex.h.os06.activity.MainActivity;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.sync.DataSyncDao;
import com.rensanex.h.os06.business.sync.SyncBussiness;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Faces and users kept as the management PC says (UDP on the PC's address, files on its HTTP server), behind the
 * face licence (the test's own call): the full face sync, the immediate face sync, the full user sync.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceSyncTest {

    static final int HTTP_PORT = Panel.freePort();
    static final String FILES = "http://" + Panel.LOOPBACK + ":" + HTTP_PORT + "/";
    static final String PICTURES = FILES + "pics/";
    /** The PC's version publish (the panel answers it with 0x87, GVS_Protocol.sendVersionPublishReply). */
    private static final int VERSION_PUBLISH = GVS_Protocol.VERSION_PUBLISH_ASK;

    @After
    public void cameraOff() {
        Panel.showFace(null);
    }

    @Test
    public void facesAndUsersFollowTheManagementPc() throws Exception {
        Panel.passFaceLicence();
        Panel.showFace(false);
        MainActivity main = Panel.startToMain();
        // the sync business takes the PC's messages once its database is brought up to date
        java.lang.reflect.Field ready = SyncBussiness.class.getDeclaredField("initFinish");
        ready.setAccessible(true);
        Panel.waitFor("the sync business", () -> {
            try {
                return ready.getBoolean(SyncBussiness.getInstance());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 10000);
        DatagramSocket pc = Panel.peer(Panel.LOOPBACK, GVS_Protocol.COMMON_PORT);
        List<String> requests = new CopyOnWriteArrayList<>();
        byte[] faces = faces().getBytes(StandardCharsets.UTF_8);
        byte[] users = users().getBytes(StandardCharsets.UTF_8);
        HttpServer http = HttpServer.create(new InetSocketAddress(Panel.LOOPBACK, HTTP_PORT), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("token"));
            byte[] body = path.equals("/faces.json") ? faces : path.equals("/users.json") ? users : jpeg(path.endsWith("bob.jpg"));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        try {
            // the PC publishes face list 2.0: the panel answers its own version, asks for the list and takes it
            pcSend(pc, VERSION_PUBLISH, new JSONObject().put("type", "face").put("action", "versionPublish").put("version", "2.0"));
            assertEquals("-1.0", pcReceive(pc, "versionReply", "").getString("version"));
            pcReceive(pc, "syncAllAsk", "face");
            pcSend(pc, GVS_Protocol.SYNC_ALL_REPLY, new JSONObject().put("type", "face").put("action", "syncAllReply")
                    .put("params", new JSONObject().put("url", FILES + "faces.json")));
            Panel.waitFor("the face list", () -> "2.0".equals(SharedPreferencesTool.getString("faceVersion", "")), 20000);
            assertEquals("GET /faces.json 123", requests.get(0));
            assertEquals("GET /pics/alice.jpg null", requests.get(1));
            DataSyncDao dao = new DataSyncDao();
            String alice = dao.checkRemoteUserIdExist("7");
            assertEquals("01-1-0101", dao.findRoomByUserid(alice));

            // Alice, a face the PC gave, opens the door
            main.findViewById(R.id.ll_unlock).performClick();
            ActivityController<FaceUnlockActivity> unlock =
                    Robolectric.buildActivity(FaceUnlockActivity.class, FaceTest.started(main, FaceUnlockActivity.class)).setup();
            Panel.waitFor("the door to open", () -> FaceTest.unlocks() == 1, 10000);
            FaceTest.closed(unlock);

            // now: Alice's picture goes, Bob comes with his picture (asked by POST) and his rooms
            pcSend(pc, GVS_Protocol.SYNC_NOW_ASK, syncNow("t1", "7", null, "alice.jpg", "delete"));
            assertEquals("ok", pcReceive(pc, "syncNowReply", "").getString("result"));
            assertEquals("4", pcReceive(pc, "syncNowFinishAsk", "t1").getJSONArray("syncResult").getJSONObject(0).getString("state"));
            nowDone(pc, "t1");
            assertNull(dao.checkRemoteUrlExist(PICTURES + "alice.jpg"));
            pcSend(pc, GVS_Protocol.SYNC_NOW_ASK, syncNow("t2", "8", "1-1-102,1-1-103", "bob.jpg", "add"));
            assertEquals("4", pcReceive(pc, "syncNowFinishAsk", "t2").getJSONArray("syncResult").getJSONObject(0).getString("state"));
            nowDone(pc, "t2");
            assertEquals("POST /pics/bob.jpg 123", requests.get(requests.size() - 1));
            String bob = dao.checkRemoteUserIdExist("8");
            assertNotNull(dao.checkRemoteUrlExist(PICTURES + "bob.jpg"));
            assertEquals("01-1-0102", dao.findRoomByUserid(bob));

            // the PC publishes user list 3.0: Alice stays, Carol comes, Bob (not listed) goes
            pcSend(pc, VERSION_PUBLISH, new JSONObject().put("type", "userInfo").put("action", "versionPublish").put("version", "3.0"));
            assertEquals("-1.0", pcReceive(pc, "versionReply", "").getString("version"));
            pcReceive(pc, "syncAllAsk", "userInfo");
            pcSend(pc, GVS_Protocol.SYNC_ALL_REPLY, new JSONObject().put("type", "userInfo").put("action", "syncAllReply")
                    .put("params", new JSONObject().put("url", FILES + "users.json")));
            Panel.waitFor("the user list", () -> "3.0".equals(SharedPreferencesTool.getString("userInfoVersion", "")), 20000);
            assertEquals(alice, dao.checkRemoteUserIdExist("7"));
            assertEquals("02-3-0405", dao.findRoomByUserid(dao.checkRemoteUserIdExist("9")));
            assertNull(dao.checkRemoteUserIdExist("8"));
            assertNull(dao.checkRemoteUrlExist(PICTURES + "bob.jpg"));
        } finally {
            http.stop(0);
        }
    }

    private static void nowDone(DatagramSocket pc, String taskId) throws Exception {
        pcSend(pc, GVS_Protocol.SYNC_NOW_FINISH_REPLY, new JSONObject().put("type", "face")
                .put("action", "syncNowFinishReply").put("taskId", taskId));
    }

    private static String faces() throws JSONException {
        JSONObject alice = new JSONObject().put("userId", "7").put("name", "Alice").put("age", 30).put("room", "1-1-101")
                .put("pictureList", new JSONArray().put(new JSONObject().put("url", PICTURES + "alice.jpg").put("op", "add")));
        return new JSONObject().put("version", "2.0").put("faces", new JSONArray().put(alice)).toString();
    }

    private static String users() throws JSONException {
        return new JSONObject().put("version", "3.0").put("users", new JSONArray()
                .put(new JSONObject().put("userId", "7").put("name", "Alice").put("roomList", "1-1-101"))
                .put(new JSONObject().put("userId", "9").put("name", "Carol").put("roomList", "2-3-405"))).toString();
    }

    private static JSONObject syncNow(String taskId, String userId, String rooms, String picture, String op) throws JSONException {
        JSONObject person = new JSONObject().put("userId", userId).put("roomList", rooms)
                .put("pictureList", new JSONArray().put(new JSONObject().put("url", PICTURES + picture).put("op", op)));
        return new JSONObject().put("type", "face").put("action", "syncNowAsk").put("taskId", taskId).put("params", person);
    }

    /** A photo of a face (the one the camera sees, or another person's) as the PC serves it. */
    private static byte[] jpeg(boolean other) {
        byte[] luma = Panel.faceLuma(other);
        int[] pixels = new int[luma.length];
        for (int i = 0; i < luma.length; i++) {
            int v = luma[i] & 0xff;
            pixels[i] = 0xff000000 | v << 16 | v << 8 | v;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, Panel.CAMERA_WIDTH, Panel.CAMERA_HEIGHT, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The panel on the building's network. */
    static InetSocketAddress panel() {
        return new InetSocketAddress(ConvertIP.change_IDToIP(GVS_Protocol.localAddr), GVS_Protocol.COMMON_PORT);
    }

    /** A message of the management PC to the panel. */
    static void pcSend(DatagramSocket pc, int subCmd, JSONObject message) throws Exception {
        byte[] frame = Panel.udpFrame(GVS_Protocol.SYNC, subCmd, message.toString().getBytes(StandardCharsets.UTF_8));
        pc.send(new DatagramPacket(frame, frame.length, panel()));
    }

    /** The next sync message of the panel to the PC with this action and holding this text. */
    static JSONObject pcReceive(DatagramSocket pc, String action, String text) {
        return json(Panel.receive(pc, p -> (p.getData()[38] & 0xff) == GVS_Protocol.SYNC
                && action.equals(json(p).optString("action")) && json(p).toString().contains(text), 15000));
    }

    private static JSONObject json(DatagramPacket packet) {
        byte[] data = packet.getData();
        try {
            return new JSONObject(new String(data, 42, (data[40] & 0xff) | (data[41] & 0xff) << 8, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
