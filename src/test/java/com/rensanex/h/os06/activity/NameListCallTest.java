package com.rensanex.h.os06.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Job 2: the management software writes a name list to the panel over TFTP (the port of setting TFTP_PORT);
 * with the name list switched on, the names show on the main screen and a tap calls the name's room.
 */
@RunWith(RobolectricTestRunner.class)
public class NameListCallTest {

    /** A configuration file as NameListUtils reads it: head "D4DA" and version, the parts' list, a zipped conf.json. */
    static byte[] nameListFile(String names) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("conf.json"));
            out.write(names.getBytes(StandardCharsets.UTF_8));
        }
        byte[] parts = ("[{\"cmd\":1,\"startIdx\":0,\"length\":" + zip.size() + ",\"reduceMethod\":\"\"}]").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        byte[] head = new byte[36];
        head[0] = (byte) 0xD4;
        head[1] = (byte) 0xDA;
        head[2] = 1;
        file.write(head);
        file.write(new byte[]{(byte) (parts.length >> 8), (byte) parts.length});
        file.write(parts);
        zip.writeTo(file);
        return file.toByteArray();
    }

    /** A TFTP client's write of one block (RFC 1350): WRQ, ACK 0, DATA 1, ACK 1. */
    static void tftpWrite(int port, String name, byte[] data) throws Exception {
        assertTrue(data.length < 512);
        try (DatagramSocket client = new DatagramSocket(0, java.net.InetAddress.getByName(Panel.LOOPBACK))) {
            client.setSoTimeout(5000);
            byte[] wrq = ("\0\2" + name + "\0octet\0").getBytes(StandardCharsets.US_ASCII);
            client.send(new DatagramPacket(wrq, wrq.length, new InetSocketAddress(Panel.LOOPBACK, port)));
            DatagramPacket ack = new DatagramPacket(new byte[516], 516);
            client.receive(ack);
            assertArrayEquals(new byte[]{0, 4, 0, 0}, Arrays.copyOf(ack.getData(), 4));
            byte[] block = new byte[4 + data.length];
            block[1] = 3;
            block[3] = 1;
            System.arraycopy(data, 0, block, 4, data.length);
            client.send(new DatagramPacket(block, block.length, ack.getSocketAddress()));
            client.receive(ack);
            assertArrayEquals(new byte[]{0, 4, 0, 1}, Arrays.copyOf(ack.getData(), 4));
        }
    }

    @Test
    public void namesFromTheManagementSoftwareShowAndATapCallsTheRoom() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit().putString("swichnamelist", "1").commit();
        MainActivity main = Panel.startToMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_name_list).getVisibility());

        // room "1-0101": building 0 unit 1, room 0101, as the panel (door station 0-1-1) numbers them
        int port = Integer.parseInt(RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getString("TFTP_PORT", ""));
        tftpWrite(port, "nameListUpload.cnf", nameListFile("[{\"index\":1,\"devType\":\"IS\",\"name\":\"Alice\",\"room\":\"1-0101\","
                + "\"img\":\"\",\"logicalAddress\":\"\",\"userCard\":\"\",\"userPassword\":\"\"}]"));

        // the import replaces the list fragment: lay the new list out until the name is in it
        RecyclerView[] shown = new RecyclerView[1];
        Panel.waitFor("the name in the list", () -> {
            RecyclerView rv = shown[0] = main.findViewById(R.id.rv_name_list);
            rv.measure(0, 0);
            rv.layout(0, 0, 480, 800);
            return rv.getChildCount() == 1;
        }, 10000);
        RecyclerView list = shown[0];
        assertEquals("Alice", list.getChildAt(0).<TextView>findViewById(R.id.tv_name).getText().toString());

        byte[] monitor = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, "0-1-0101-1");
        DatagramSocket flat = Panel.peer(ConvertIP.change_IDToIP(monitor), GVS_Protocol.COMMON_PORT);
        list.getChildAt(0).findViewById(R.id.ll).performClick();
        DatagramPacket ask = Panel.receive(flat, p -> Panel.isFrame(p, GVS_Protocol.TALKBACK_FUNCTION, GVS_Protocol.COM_CALL_ASK), 5000);
        assertArrayEquals(monitor, Arrays.copyOfRange(ask.getData(), 10, 16));
        CallingActivity calling = Robolectric.buildActivity(CallingActivity.class,
                Panel.waitForStart(main, CallingActivity.class, 5000)).setup().get();
        assertTrue(calling.<TextView>findViewById(R.id.tv_callinfo).getText().toString().contains("Alice"));
    }
}
