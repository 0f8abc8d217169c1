package com.rensanex.h.os06.business.receivefile;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * TFTP(RFC 1350)报文：操作码(2字节，高字节在前) + 内容
 * WRQ：[2][文件名\0][模式\0]  DATA：[3][块号][数据0~512]  ACK：[4][块号]  ERROR：[5][错误码][错误信息\0]
 */
class TFTPpacket {

    public static final int maxTftpPakLen = 516;
    public static final int maxTftpData = 512;

    protected static final short tftpWRQ = 2;
    protected static final short tftpDATA = 3;
    protected static final short tftpACK = 4;
    protected static final short tftpERROR = 5;

    protected byte[] message;
    protected int length;

    //对端地址，回复时使用
    protected InetAddress host;
    protected int port;

    protected TFTPpacket() {
        message = new byte[maxTftpPakLen];
        length = maxTftpPakLen;
    }

    /**
     * 接收一个报文，写请求返回TFTPwrite
     */
    public static TFTPpacket receive(DatagramSocket sock) throws IOException {
        TFTPpacket in = new TFTPpacket();
        DatagramPacket inPak = new DatagramPacket(in.message, in.length);
        sock.receive(inPak);

        TFTPpacket retPak = in;
        if (inPak.getLength() >= 2 && in.get(0) == tftpWRQ) {
            retPak = new TFTPwrite();
            retPak.message = in.message;
        }
        retPak.length = inPak.getLength();
        retPak.host = inPak.getAddress();
        retPak.port = inPak.getPort();
        return retPak;
    }

    public void send(InetAddress ip, int port, DatagramSocket s) throws IOException {
        s.send(new DatagramPacket(message, length, ip, port));
    }

    public InetAddress getAddress() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getLength() {
        return length;
    }

    //读取at处的16位数(高字节在前)
    protected int get(int at) {
        return ((message[at] & 0xff) << 8) | (message[at + 1] & 0xff);
    }

    //读取at处以del结尾的字符串
    protected String get(int at, byte del) {
        StringBuilder value = new StringBuilder();
        for (int i = at; i < length && message[i] != del; i++) {
            value.append((char) (message[i] & 0xff));
        }
        return value.toString();
    }

    protected void put(int at, short value) {
        message[at] = (byte) (value >>> 8);
        message[at + 1] = (byte) value;
    }

    protected void put(int at, String value, byte del) {
        byte[] bytes = value.getBytes();
        System.arraycopy(bytes, 0, message, at, bytes.length);
        message[at + bytes.length] = del;
    }
}
