package com.rensanex.h.os06.business.receivefile;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.utils.NameListUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * TFTP接收文件服务(RFC 1350，只接受写请求)
 *
 * 管理软件把配置文件写到本机，文件保存在/sdcard下(只取文件名)，接收完成后交给
 * NameListUtils.resolveGeneralConfiguration解析(非配置文件由其按文件头忽略)。
 * 监听端口取设置项"TFTP_PORT"，默认69；每个传输使用新的端口(TID)。
 */
public class TFTPServer extends Thread {

    private static final String TAG = TFTPServer.class.getSimpleName();
    private static final String SAVE_PATH = "/sdcard";
    private static final int TIMEOUT = 2000;    //ms
    private static final int MAX_RETRY = 5;

    private static TFTPServer server = null;

    private final DatagramSocket socket;

    private TFTPServer(DatagramSocket socket) {
        super(TAG);
        this.socket = socket;
        setDaemon(true);
    }

    public static synchronized void startServer() {
        if (server != null) {
            return;
        }
        int port = Integer.parseInt(SharedPreferencesTool.getString("TFTP_PORT", "69"));
        try {
            server = new TFTPServer(new DatagramSocket(port));
            server.start();
            LogUtil.d(TAG, "tftp server listen on " + port);
        } catch (IOException e) {
            LogUtil.e(TAG, "tftp server start fail on " + port + ": " + e.getMessage());
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                final TFTPpacket request = TFTPpacket.receive(socket);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        transfer(request);
                    }
                }).start();
            } catch (IOException e) {
                LogUtil.e(TAG, "tftp receive error: " + e.getMessage());
            }
        }
    }

    //处理一个请求：写请求则接收文件
    private void transfer(TFTPpacket request) {
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            sock.setSoTimeout(TIMEOUT);
            if (!(request instanceof TFTPwrite)) {
                sendError(sock, request.getAddress(), request.getPort(), 4, "only write request supported");
                return;
            }
            String fileName = new File(((TFTPwrite) request).fileName()).getName();
            if (fileName.isEmpty()) {
                sendError(sock, request.getAddress(), request.getPort(), 2, "invalid file name");
                return;
            }
            LogUtil.d(TAG, "receive file " + fileName + " from " + request.getAddress().getHostAddress()
                    + ", mode " + ((TFTPwrite) request).requestType());
            receiveFile(sock, request.getAddress(), request.getPort(), new File(SAVE_PATH, fileName));
            NameListUtils.resolveGeneralConfiguration(fileName);
        } catch (Exception e) {
            LogUtil.e(TAG, "tftp transfer error: " + e.getMessage());
            try {
                sendError(sock, request.getAddress(), request.getPort(), 0, String.valueOf(e.getMessage()));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            if (sock != null) {
                sock.close();
            }
        }
    }

    private void receiveFile(DatagramSocket sock, InetAddress host, int port, File file) throws IOException, TftpException {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            int block = 0;
            TFTPpacket ack = ack(block);
            while (true) {
                TFTPpacket data = null;
                for (int retry = 0; data == null; retry++) {
                    ack.send(host, port, sock);
                    try {
                        TFTPpacket in = TFTPpacket.receive(sock);
                        if (!in.getAddress().equals(host) || in.getPort() != port) {
                            sendError(sock, in.getAddress(), in.getPort(), 5, "unknown transfer id");
                        } else if (in.get(0) == TFTPpacket.tftpERROR) {
                            throw new TftpException("client error: " + in.get(4, (byte) 0));
                        } else if (in.get(0) == TFTPpacket.tftpDATA && in.get(2) == ((block + 1) & 0xffff)) {
                            data = in;
                        }
                    } catch (SocketTimeoutException e) {
                        if (retry >= MAX_RETRY) {
                            throw new TftpException("timeout at block " + block);
                        }
                    }
                }
                block = (block + 1) & 0xffff;
                out.write(data.message, 4, data.getLength() - 4);
                ack = ack(block);
                if (data.getLength() - 4 < TFTPpacket.maxTftpData) {
                    ack.send(host, port, sock);
                    break;
                }
            }
        } finally {
            out.close();
        }
    }

    private static TFTPpacket ack(int block) {
        TFTPpacket ack = new TFTPpacket();
        ack.put(0, TFTPpacket.tftpACK);
        ack.put(2, (short) block);
        ack.length = 4;
        return ack;
    }

    private static void sendError(DatagramSocket sock, InetAddress host, int port, int code, String msg) throws IOException {
        TFTPpacket error = new TFTPpacket();
        error.put(0, TFTPpacket.tftpERROR);
        error.put(2, (short) code);
        error.put(4, msg, (byte) 0);
        error.length = 4 + msg.length() + 1;
        error.send(host, port, sock);
    }
}
