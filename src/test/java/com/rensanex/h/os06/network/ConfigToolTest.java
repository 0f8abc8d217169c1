package com.rensanex.h.os06.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.system_config.data.NameBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The PC configuration tool on port 8600 (SystemConfigBussiness): it clears, writes and reads back the
 * panel's name list. Frame: head(2) length(1) version(1) dest(3) src(3) frame id(1) flag(1),
 * then module(1) command(1) and its parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigToolTest {

    private static final byte[] TOOL = {0x00, 0x00, 0x01};
    private static final byte[] PANEL = {0x32, 0x00, 0x01};

    @Test
    public void toolWritesAndReadsTheNameList() throws Exception {
        Panel.startToMain();
        try (DatagramSocket tool = Panel.peer(Panel.LOOPBACK, GVS_Protocol.SYSTEM_CONFIG)) {
            // module 2, write: the list is cleared
            byte[] cleared = ask(tool, 1, new byte[]{2, 0x10});
            assertArrayEquals(new byte[]{2, 0x10}, Arrays.copyOfRange(cleared, 12, 14));
            assertEquals(0, LitePal.count(NameBean.class));

            // module 0, write: one name a frame, sequence number, room (building, unit, room), UTF-16BE name
            byte[] written = ask(tool, 2, name(1, new byte[]{0x01, 0x01, 0x01, 0x01}, "Alice"));
            assertArrayEquals(new byte[]{0, 1, 3, 0, 1, 0}, Arrays.copyOfRange(written, 12, 18));
            ask(tool, 3, name(2, new byte[]{0x01, 0x01, 0x02, 0x03}, "Bob"));
            List<NameBean> names = LitePal.findAll(NameBean.class);
            assertEquals("01-1-0101", names.get(0).getApartMentNo());
            assertEquals("Alice", names.get(0).getUserName());
            assertEquals("01-1-0203", names.get(1).getApartMentNo());

            // module 3: how many names, then the second one: room and UTF-16LE name
            byte[] count = ask(tool, 4, new byte[]{3, 18});
            assertArrayEquals(new byte[]{3, 18, 2, 0, 2}, Arrays.copyOfRange(count, 12, 17));
            byte[] second = ask(tool, 5, new byte[]{3, 16, 2, 0, 2});
            assertArrayEquals(new byte[]{3, 16, 12, 0, 2, 0x01, 0x01, 0x02, 0x03}, Arrays.copyOfRange(second, 12, 21));
            assertEquals("Bob", new String(second, 21, 6, StandardCharsets.UTF_16LE));
        }
    }

    private static byte[] name(int seq, byte[] room, String name) {
        byte[] text = name.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(0);
        data.write(0x10);
        data.write(6 + text.length);
        data.write(seq >> 8);
        data.write(seq);
        data.write(room, 0, 4);
        data.write(text, 0, text.length);
        return data.toByteArray();
    }

    /** Sends a frame to the panel and returns its answer to the same frame id. */
    private static byte[] ask(DatagramSocket tool, int frameId, byte[] data) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x5A);
        frame.write(0xA5);
        frame.write(data.length);
        frame.write(0xD0);
        frame.write(PANEL, 0, 3);
        frame.write(TOOL, 0, 3);
        frame.write(frameId);
        frame.write(0);
        frame.write(data, 0, data.length);
        Gvs.send(tool, Gvs.panelIp(), GVS_Protocol.SYSTEM_CONFIG, frame.toByteArray());
        DatagramPacket answer = Panel.receive(tool, p -> p.getLength() > 12 && p.getData()[10] == frameId, 5000);
        byte[] b = Arrays.copyOf(answer.getData(), answer.getLength());
        // the answer goes back to the tool, from the panel
        assertArrayEquals(TOOL, Arrays.copyOfRange(b, 4, 7));
        assertArrayEquals(PANEL, Arrays.copyOfRange(b, 7, 10));
        return b;
    }
}
