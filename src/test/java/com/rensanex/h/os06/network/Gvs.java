package com.rensanex.h.os06.network;

import static org.junit.Assert.assertEquals;

import com.rensanex.general.encrypt.GVS_Encrypt;
import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Another device of the building on the GVS protocol (port 8300), as GVS_Protocol lays a frame out:
 * head(10) dest(6) src(6) random(8) its cipher(8) function(1) option(1) length(2, LE) data.
 */
final class Gvs {
    static final int FUNCTION = 38;
    static final int OPTION = 39;

    private Gvs() {
    }

    static byte[] frame(byte[] dest, byte[] src, int function, int option, byte[] data) {
        byte[] random = new byte[8];
        new SecureRandom().nextBytes(random);
        byte[] cipher = new byte[8];
        GVS_Encrypt.UDP_Encrypt(random, cipher);
        return ByteBuffer.allocate(42 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(GVS_Protocol.publicHead).put(dest).put(src).put(random).put(cipher)
                .put((byte) function).put((byte) option).putShort((short) data.length).put(data).array();
    }

    /** The panel's own address on this machine, from its device ID. */
    static String panelIp() {
        return ConvertIP.change_IDToIP(GVS_Protocol.localAddr);
    }

    /** Sends from a peer to the panel's common port. */
    static void toPanel(DatagramSocket peer, byte[] src, int function, int option, byte[] data) {
        send(peer, panelIp(), GVS_Protocol.COMMON_PORT, frame(GVS_Protocol.localAddr, src, function, option, data));
    }

    static void send(DatagramSocket peer, String ip, int port, byte[] frame) {
        try {
            peer.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(ip), port));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data of the next frame with this function and option that reaches the peer. */
    static byte[] expect(DatagramSocket peer, int function, int option, long timeoutMs) {
        DatagramPacket p = Panel.receive(peer, d -> d.getLength() >= 42 && (d.getData()[FUNCTION] & 0xff) == function
                && (d.getData()[OPTION] & 0xff) == option, timeoutMs);
        byte[] b = p.getData();
        int len = (b[40] & 0xff) | (b[41] & 0xff) << 8;
        return Arrays.copyOfRange(b, 42, 42 + len);
    }

    /**
     * Takes a file the panel uploads to the PC: the start (function 0x20, option 2) on the common port,
     * each packet on the file port (8304, acknowledged with command 0x81), then the finish (option 3).
     */
    static byte[] receiveUpload(DatagramSocket pc, DatagramSocket files, int type) {
        byte[] start = expect(pc, GVS_Protocol.NETWORKUPDATE_FUNCTION, GVS_Protocol.COM_SEND_START_ASK, 5000);
        assertEquals(type, start[0]);
        toPanel(pc, GVS_Protocol.getPCAddress(), GVS_Protocol.NETWORKUPDATE_FUNCTION, GVS_Protocol.COM_SEND_START_REPLAY, Arrays.copyOf(start, 5));
        byte[] file = new byte[le(start, 5, 4)];
        Set<Integer> packets = new HashSet<>();
        int total;
        do {
            byte[] b = Panel.receive(files, d -> d.getLength() >= 35 && d.getData()[22] != (byte) 0x81, 5000).getData();
            total = le(b, 31, 2);
            int no = le(b, 33, 2);
            System.arraycopy(b, 35, file, (no - 1) * 1024, Math.min(1024, file.length - (no - 1) * 1024));
            packets.add(no);
            byte[] ack = Arrays.copyOf(b, 35);
            System.arraycopy(b, 16, ack, 10, 6);
            System.arraycopy(b, 10, ack, 16, 6);
            ack[22] = (byte) 0x81;
            send(files, panelIp(), GVS_Protocol.FILE_PORT, ack);
        } while (packets.size() < total);
        byte[] finish = expect(pc, GVS_Protocol.NETWORKUPDATE_FUNCTION, GVS_Protocol.COM_SEND_FINISH_ASK, 5000);
        toPanel(pc, GVS_Protocol.getPCAddress(), GVS_Protocol.NETWORKUPDATE_FUNCTION, GVS_Protocol.COM_SEND_FINISH_REPLAY, Arrays.copyOf(finish, 5));
        return file;
    }

    static int le(byte[] b, int from, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = v << 8 | (b[from + i] & 0xff);
        }
        return v;
    }
}
