package com.rensanex.h.os06.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensanex.general.encrypt.GVS_Encrypt;
import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.ShadowJpegYuvImage;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Entrance-guard commands from the management PC (EntranceGuardBusiness, function 4): cards are
 * registered, queried, exported and deleted, the name list is exported, a snapshot is taken on demand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegYuvImage.class)
public class EntranceGuardTest {

    private static final int FN = GVS_Protocol.ENTRANCEGUARD_FUNCTION;
    private static final byte[] FLOORS_1 = {1, 2, 3, 4, 5, 6, 7, 8, 9};
    private static final byte[] FLOORS_2 = {9, 8, 7, 6, 5, 4, 3, 2, 1};

    @Test
    public void pcManagesCardsNamesAndSnapshots() throws Exception {
        Panel.startToMain();
        byte[] pc = GVS_Protocol.getPCAddress();
        try (DatagramSocket peer = Panel.peer(Panel.LOOPBACK, GVS_Protocol.COMMON_PORT);
             DatagramSocket files = Panel.peer(Panel.LOOPBACK, GVS_Protocol.FILE_PORT)) {
            // two door cards (type 1) with their 9 bytes each: registered
            byte[] ask = concat(new byte[]{7, 0, 1, 1, 2}, card(1001), FLOORS_1, card(1002), FLOORS_2);
            Gvs.toPanel(peer, pc, FN, GVS_Protocol.COM_CARD_REGISTER_NOENCRYPT, ask);
            assertArrayEquals(new byte[]{7, 0, 1, 2, 1, 1}, Gvs.expect(peer, FN, GVS_Protocol.COM_CARD_REGISTER_REPLAY_NOENCRYPT, 5000));
            // a card already kept as a door card is refused as a lift card
            Gvs.toPanel(peer, pc, FN, GVS_Protocol.COM_CARD_REGISTER_NOENCRYPT, concat(new byte[]{8, 0, 2, 0, 1}, card(1001)));
            assertArrayEquals(new byte[]{8, 0, 2, 1, 2}, Gvs.expect(peer, FN, GVS_Protocol.COM_CARD_REGISTER_REPLAY_NOENCRYPT, 5000));
            assertEquals(1, typeOf(peer, 1002));

            // the door cards' list goes up to the PC as a file (type 7): number and 9 bytes a card
            Gvs.toPanel(peer, pc, FN, GVS_Protocol.COM_CARD_BY_ROOM_REQUEST, new byte[]{1});
            assertArrayEquals(new byte[]{1}, Gvs.expect(peer, FN, GVS_Protocol.COM_ROOM_CARD_REPLY, 5000));
            byte[] list = Gvs.receiveUpload(peer, files, 7);
            assertArrayEquals(concat(card(1001), FLOORS_1, card(1002), FLOORS_2), list);

            // deleted: the card is no more known
            Gvs.toPanel(peer, pc, FN, GVS_Protocol.COM_CARD_DELETE, concat(new byte[]{9, 0, 1, 1}, card(1002)));
            assertArrayEquals(new byte[]{9, 0, 1, 1, 1}, Gvs.expect(peer, FN, GVS_Protocol.COM_CARD_DELETE_REPLAY, 5000));
            assertEquals(0, typeOf(peer, 1002));

            // the name list goes up as a zipped conf.json (type 8), the length told first
            Gvs.toPanel(peer, pc, FN, GVS_Protocol.COM_NAME_LIST_REQUEST, new byte[]{1});
            int length = Gvs.le(Gvs.expect(peer, FN, GVS_Protocol.COM_NAME_LIST_REQUEST_REPLY, 5000), 0, 4);
            byte[] zip = Gvs.receiveUpload(peer, files, 8);
            assertEquals(length, zip.length);
            String conf = entry(zip, "conf.json");
            assertTrue(conf, conf.contains("\"userCard\":\"0000001001\"") && !conf.contains("0000001002"));

            // all door cards deleted at once
            Gvs.toPanel(peer, pc, FN, GVS_Protocol.COM_CARD_DELETE_TYPE, new byte[]{10, 0, 1});
            assertArrayEquals(new byte[]{10, 0, 1, 1}, Gvs.expect(peer, FN, GVS_Protocol.COM_CARD_DELETE_TYPE_REPLAY, 5000));
            assertEquals(0, typeOf(peer, 1001));

            // a snapshot on demand: the number, its cipher, then the picture's path
            byte[] number = {1, 2, 3, 4, 5, 6, 7, 8};
            byte[] cipher = new byte[8];
            GVS_Encrypt.udpEecrypt(number, cipher);
            Gvs.toPanel(peer, pc, FN, GVS_Protocol.COM_REMOTE_SNAP_ASK, concat(new byte[]{0x34, 0x12}, number, cipher));
            byte[] snap = Gvs.expect(peer, FN, GVS_Protocol.COM_REMOTE_SNAP_REPLY, 10000);
            assertArrayEquals(new byte[]{0x34, 0x12, 1}, Arrays.copyOf(snap, 3));
            assertTrue(new File(new String(snap, 3, snap.length - 3, StandardCharsets.US_ASCII)).length() > 0);
        }
    }

    /** The card type the panel keeps for a card number (0: none). */
    private static int typeOf(DatagramSocket peer, long number) {
        Gvs.toPanel(peer, GVS_Protocol.getPCAddress(), FN, GVS_Protocol.COM_CARD_CHECK_PROPERTY, card(number));
        byte[] type = Gvs.expect(peer, FN, GVS_Protocol.COM_CARD_CHECK_PROPERTY_REPLAY, 5000);
        assertArrayEquals(card(number), Arrays.copyOfRange(type, 1, 5));
        return type[0];
    }

    private static byte[] card(long number) {
        return new byte[]{(byte) number, (byte) (number >> 8), (byte) (number >> 16), (byte) (number >> 24)};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static String entry(byte[] zip, String name) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                if (e.getName().endsWith(name)) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        throw new AssertionError("no " + name + " in the zip");
    }
}
