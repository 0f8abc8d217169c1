package com.rensanex.h.os06.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ProgressBar;

import com.rensanex.general.encrypt.GVS_Encrypt;
import com.rensanex.general.update.UpdateConnect;
import com.rensanex.general.update.UpdateDevInfo;
import com.rensanex.general.update.UpdateManage;
import com.rensanex.general.update.UpdateProtocol;
import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.activity.MainActivity;
import com.rensanex.h.os06.activity.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Software update by the PC's update tool on the update protocol (UpdateManage, port 16802): the ask,
 * the file over TCP (UpdateTcpFileTask) with UpdateActivity showing the progress, the end, the install.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static final byte[] CID = {1, 2, 3, 4};
    private static final byte[] FILE_ID = {0, 1};

    private final BlockingQueue<byte[]> answers = new LinkedBlockingQueue<>();

    @Test
    public void toolUpdatesThePanel() throws Exception {
        MainActivity main = Panel.startToMain();
        UpdateDevInfo panel = UpdateManage.getUpdateDevInfo();
        String ip = Gvs.panelIp();
        int toolPort = Panel.freePort();
        UpdateConnect connect = new UpdateConnect(toolPort);
        connect.setRecvCallback(p -> answers.add(Arrays.copyOf(p.getData(), p.getLength())));
        UpdateProtocol tool = new UpdateProtocol(connect, panel);
        String version = "VIIP-PE7T_V9.9.9_20990101";
        File shell = new File("target/su/commands.log");
        long shellBefore = shell.length();
        try {
            // a package that is not this panel's is refused, and the panel stays free for the next ask
            byte[] other = ask(tool, panel, "OTHER-PANEL_V1.0");
            connect.sendData(ip, UpdateManage.COMMON_PORT, other, other.length);
            assertEquals(0, next(UpdateProtocol.FUN_UPDATE_MANAGE, UpdateProtocol.CMD_UPDATE_REPLY)[88]);

            // the ask for this panel's address and model: allowed, and the update screen opens
            byte[] mine = ask(tool, panel, version);
            connect.sendData(ip, UpdateManage.COMMON_PORT, mine, mine.length);
            assertEquals(1, next(UpdateProtocol.FUN_UPDATE_MANAGE, UpdateProtocol.CMD_UPDATE_REPLY)[88]);
            Intent screen = Panel.nextStartedActivity(main);
            assertEquals(UpdateActivity.class.getName(), screen.getComponent().getClassName());
            UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, screen).setup().get();

            // the file: asked for on the update port, then written to the TCP port the panel names
            byte[] apk = new byte[300 * 1024];
            new Random(9).nextBytes(apk);
            String name = version + ".apk";
            tool.sendUpdateFileAsk(ip, UpdateManage.COMMON_PORT, CID, FILE_ID, toolPort, (byte) 1, name, apk.length);
            byte[] file = next(UpdateProtocol.FUN_UPDATE_TRANSFER, UpdateProtocol.CMD_UPDATE_FILE_REPLY);
            try (Socket socket = new Socket(ip, Gvs.le(file, 34, 2)); OutputStream out = socket.getOutputStream()) {
                out.write(apk);
                out.flush();
                next(UpdateProtocol.FUN_UPDATE_TRANSFER, UpdateProtocol.CMD_UPDATE_FILEEND);
            }
            tool.sendUpdateFileEndReply(ip, UpdateManage.COMMON_PORT, CID, FILE_ID, (byte) 1, (byte) 0, 0, version);
            ProgressBar progress = update.findViewById(R.id.update_progress);
            Panel.waitFor("the progress to show the whole file", () -> progress.getProgress() == 100, 5000);
            assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(UpdateManage.UPDATE_FILE_TEMP, name).toPath())));

            // the end, done well: the package goes to the root shell to be installed
            tool.sendUpdateEndAsk(ip, UpdateManage.COMMON_PORT, CID, (byte) 0, version);
            next(UpdateProtocol.FUN_UPDATE_MANAGE, UpdateProtocol.CMD_UPDATE_END_R);
            String install = "pm install -r -d " + UpdateManage.UPDATE_FILE_TEMP + name;
            Panel.waitFor("the install", () -> read(shell).substring((int) shellBefore).contains(install), 10000);
        } finally {
            connect.destroy();
        }
    }

    /**
     * The update ask (manage, 5): common head, a random code and its cipher, the device address,
     * the model in 50 bytes, the new version.
     */
    private static byte[] ask(UpdateProtocol tool, UpdateDevInfo panel, String version) {
        byte[] ask = new byte[88 + version.length() + 1];
        tool.buildUpdateComHead(ask, CID, UpdateProtocol.FUN_UPDATE_MANAGE, UpdateProtocol.CMD_UPDATE_ASK);
        byte[] random = new byte[8];
        new Random().nextBytes(random);
        System.arraycopy(random, 0, ask, 16, 8);
        GVS_Encrypt.UDP_Encrypt(ask, 16, ask, 24);
        System.arraycopy(panel.getAddr(), 0, ask, 32, 6);
        byte[] model = panel.getDevModel().getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(model, 0, ask, 38, model.length);
        System.arraycopy(version.getBytes(StandardCharsets.US_ASCII), 0, ask, 88, version.length());
        ask[14] = (byte) ask.length;
        ask[15] = (byte) (ask.length >> 8);
        return ask;
    }

    /** The next answer of the panel with this function and command, while the app runs. */
    private byte[] next(int function, int command) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            byte[] b = answers.poll(20, TimeUnit.MILLISECONDS);
            if (b != null && (b[4] & 0xff) == function && (b[5] & 0xff) == command) {
                return b;
            }
            Panel.idle(0);
        }
        throw new AssertionError("no answer " + Integer.toHexString(function) + "/" + Integer.toHexString(command));
    }

    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
