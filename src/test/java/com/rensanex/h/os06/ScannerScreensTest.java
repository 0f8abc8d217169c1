package com.rensanex.h.os06;

import static com.rensanex.h.os06.Panel.dialogText;
import static com.rensanex.h.os06.Panel.started;
import static com.rensanex.h.os06.Panel.suSince;
import static com.rensanex.h.os06.Panel.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rensanex.general.transfer.AESUtil;
import com.rensanex.general.utils.MD5Util;
import com.rensanex.general.video.camera.usb_camera.CameraPreview;
import com.rensanex.h.os06.activity.MainActivity;
import com.rensanex.h.os06.activity.WebCamActivity;
import com.rensanex.h.os06.activity.ZXingUnlockActivity;
import com.rensanex.h.os06.activity.engineering.CellCodeScannerActivity;
import com.rensanex.h.os06.activity.engineering.CellCodeScannerActivity2;
import com.rensanex.h.os06.activity.engineering.ColoredEggActivity;
import com.rensanex.h.os06.business.cloud.server.bean.LoginResultBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/** The screens on the camera: QR unlock through the cloud, the community code scanners, the colored egg, the web cam. */
@RunWith(RobolectricTestRunner.class)
public class ScannerScreensTest {

    private static final File FRAME = new File("target/camera/frame.nv21");
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;

    /** What the cloud was asked (one JSON body a request) and the answers it gives to unlock requests. */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private final Queue<String> unlockAnswers = new ConcurrentLinkedQueue<>();
    private HttpServer cloud;

    @After
    public void tearDown() {
        FRAME.delete();
        if (cloud != null) {
            cloud.stop(0);
        }
    }

    @Test
    public void qrCodesFromTheCameraUnlockAndSetTheCommunityCode() throws Exception {
        startCloud();
        Panel.startToMain();
        Panel.waitFor("the cloud login", () -> "s-1".equals(LoginResultBean.getInstance().getSessionId()), 10000);
        SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);

        // QR unlock: the cloud first refuses (the door stays shut, scanning goes on), then names a room: the door opens
        unlockAnswers.add("{\"resultCode\":\"-5001\"}");
        unlockAnswers.add("{\"resultCode\":\"5000\",\"roomNumber\":\"1-1-0101\",\"phoneNo\":\"8613800000000\"}");
        String open = "FF550804010001";
        int sentBefore = Panel.mcuSentSinceLaunch().size();
        showQr("door-key-1");
        ZXingUnlockActivity unlock = Robolectric.buildActivity(ZXingUnlockActivity.class).setup().get();
        Panel.waitFor("the refusal", () -> dialogText().equals(text(R.string.handup_disconnect)), 10000);
        assertTrue(asked.stream().anyMatch(b -> b.contains("\"key\":\"" + MD5Util.getMD5("door-key-1") + "\"")));
        assertFalse(Panel.mcuSentSinceLaunch().subList(sentBefore, Panel.mcuSentSinceLaunch().size()).stream()
                .anyMatch(f -> f.startsWith(open)));
        Panel.waitFor("the door to open", () -> Panel.mcuSentSinceLaunch().stream().anyMatch(f -> f.startsWith(open)), 15000);
        Panel.waitFor("the message", () -> dialogText().equals(text(R.string.door_open)), 5000);
        assertEquals(2, asked.stream().filter(b -> b.contains("\"action\":\"unlock\"")).count());
        Panel.waitFor("the main screen", () -> started(unlock, MainActivity.class), 5000);

        // the colored egg shows the cloud login and the community code a scanner reads
        ColoredEggActivity egg = Robolectric.buildActivity(ColoredEggActivity.class).setup().get();
        assertEquals("登录成功!", egg.<TextView>findViewById(R.id.login_state).getText().toString());
        showQr(communityCode("C-0042"));
        Robolectric.buildActivity(CellCodeScannerActivity.class).setup();
        TextView eggCode = egg.findViewById(R.id.tv_cell_code);
        Panel.waitFor("the code on the egg", () -> "C-0042".equals(eggCode.getText().toString()), 10000);
        // a code that is not the community's closes the scanner
        showQr(Base64.encodeToString(AESUtil.encrypt("YOUR_AES_KEY_16B", "tag=Other;code=C-0099".getBytes()), Base64.NO_WRAP));
        CellCodeScannerActivity wrong = Robolectric.buildActivity(CellCodeScannerActivity.class).setup().get();
        Panel.waitFor("the scanner to close", wrong::isFinishing, 10000);
        // the egg keeps the server address typed in and the code
        egg.<TextView>findViewById(R.id.login_url).setText("http://127.0.0.1:8090");
        egg.findViewById(R.id.confirm).performClick();
        assertEquals("http://127.0.0.1:8090/icloud/rest/app/deviceInterface", config.getString("LOGIN_URL", ""));
        assertEquals("C-0042", config.getString("CELL_CODE", ""));

        // the second scanner shows the code read, keeps it on confirm and restarts the app
        showQr(communityCode("C-0077"));
        ActivityController<CellCodeScannerActivity2> scannerScreen = Robolectric.buildActivity(CellCodeScannerActivity2.class).setup();
        CellCodeScannerActivity2 scanner = scannerScreen.get();
        TextView code = scanner.findViewById(R.id.tv_cell_code);
        Panel.waitFor("the code", () -> "C-0077".equals(code.getText().toString()), 10000);
        long suMark = Panel.SU_LOG.length();
        scanner.findViewById(R.id.confirm).performClick();
        assertEquals("C-0077", config.getString("CELL_CODE", ""));
        Panel.waitFor("the restart", () -> suSince(suMark).contains("am force-stop com.rensanex.h.os06"), 5000);
        scannerScreen.pause().stop();

        // the web cam shows the USB camera, in landscape, while its surface exists
        ActivityController<WebCamActivity> cam = Robolectric.buildActivity(WebCamActivity.class).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, cam.get().getRequestedOrientation());
        CameraPreview preview = cam.get().findViewById(R.id.cp);
        for (SurfaceHolder.Callback surface : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            surface.surfaceCreated(preview.getHolder());
        }
        cam.pause().stop().destroy();
        for (SurfaceHolder.Callback surface : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            surface.surfaceDestroyed(preview.getHolder());
        }
        assertTrue(ShadowLog.getLogsForTag("CameraPreview").stream().anyMatch(l -> l.msg.equals("open usb camera...")));
        assertTrue(ShadowLog.getLogsForTag("CameraPreview").stream().anyMatch(l -> l.msg.equals("close usb camera...")));
    }

    /** The cloud's device interface on Panel.cloudPort: login gives a session, unlock the next answer. */
    private void startCloud() throws Exception {
        cloud = HttpServer.create(new InetSocketAddress(Panel.LOOPBACK, Panel.cloudPort), 0);
        cloud.createContext("/", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            asked.add(body);
            String answer = "{}";
            if (body.contains("\"action\":\"login\"")) {
                answer = "{\"sessionId\":\"s-1\",\"userId\":\"u-1\"}";
            } else if (body.contains("\"action\":\"unlock\"") && !unlockAnswers.isEmpty()) {
                answer = unlockAnswers.poll();
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream response = exchange.getResponseBody()) {
                response.write(out);
            }
        });
        cloud.start();
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            all.write(buffer, 0, n);
        }
        return all.toByteArray();
    }

    /** A community QR code as the scanners read it: Base64 of the AES cipher of "tag=CommunityInfo;code=...". */
    private static String communityCode(String code) {
        byte[] cipher = AESUtil.encrypt("YOUR_AES_KEY_16B", ("tag=CommunityInfo;code=" + code).getBytes(StandardCharsets.US_ASCII));
        return Base64.encodeToString(cipher, Base64.NO_WRAP);
    }

    /** Puts a QR code in front of the camera stand-in: an NV21 frame, black modules on white. */
    private static void showQr(String text) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        java.util.Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) 0xFF);
        java.util.Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 0x80);
        int left = (WIDTH - qr.getWidth()) / 2;
        int top = (HEIGHT - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    frame[(top + y) * WIDTH + left + x] = 0;
                }
            }
        }
        FRAME.getParentFile().mkdirs();
        File next = new File(FRAME.getPath() + ".new");
        Files.write(next.toPath(), frame);
        Files.move(next.toPath(), FRAME.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        Panel.idle(200);
    }
}
