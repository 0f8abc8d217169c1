/*
 * Runs privileged commands either locally through ExeCmd, when starting su succeeds, or as
 * zero-terminated ASCII UDP datagrams sent to a helper on the loopback address, and it parses the
 * helper's arpping replies. The constructor binds the local socket, starts a Looper thread whose
 * Handler does every socket send, waits for that Handler, then starts a receive thread that loops
 * forever. Public calls format "HEAD,content,value" with buildCmd and pass it to send, which
 * queues it for the Looper thread.
 */
package com.rensanex.general.super_server;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rensanex.general.cmd.ExeCmd;
import com.rensanex.general.toolutil.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/* 简易 超级用户 连接客户端通信方式 */
/* 当设备无Root权限时，超级命令采用此方式执行 */
public class SuperServer {
    private static final String TAG = SuperServer.class.getSimpleName();

    /**
     * Also the send limit: a command must encode to at most 1499 ASCII bytes, so that it and its
     * terminating zero fit.
     */
    private static final int RECV_BUFF_SIZE = 1500;     //超级服务端接收缓存大小

    private static final String HEAD = "GVS_ANDROID_CXZ06032018";      //命令头

    private static final String DEST_IP = "127.0.0.1"; //超级服务端的IP
    private static final int DEST_PORT = 10068;        //超级服务端的端口

    private static final String SET_MAC = "SET_MAC";
    private static final String REFRESH_ETHERNET = "REFRESH_ETHERNET";
    private static final String INSTALL_APP = "INSTALL_APP";
    private static final String UNINSTALL_APP = "UNINSTALL_APP";
    private static final String ARPPING = "ARPPING";
    private static final String SHELL = "SHELL";

    private static final int LOCAL_PORT = 10069;       //客户端使用的UDP端口

    private static SuperServer superServer = null;
    private static byte[] recvBuff = null;
    private static DatagramPacket mInPacket = null;
    private static DatagramSocket mSocket = null;

    private Thread recvThread = null;
    private IArpping iArpping = null;

    private Handler mHandler = null;
    private Thread msendThread = null;

    /**
     * Set on the Looper thread after mHandler is assigned; the constructor spins on it so that
     * send finds a Handler once construction succeeds.
     */
    private boolean initFlag = false;

    /**
     * Decided once in the constructor; when true, installApp, uninstallApp and shell run commands
     * locally instead of sending them over UDP.
     */
    private boolean deviceRootFlag = false;

    public SuperServer() {
        LogUtil.d(TAG, "SuperServer init...");
        deviceRootFlag = checkDeviceRoot();
        try {
            mSocket = new DatagramSocket(LOCAL_PORT);
        } catch (Exception e) {
            mSocket = null;
            LogUtil.e(TAG, "Surper server creat udp socket erro!");
            e.printStackTrace();
            // Returning here leaves mHandler null and starts no threads, so later sends only log
            // an error, while commands run locally still work.
            return;
        }
        msendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare must come before the no-argument Handler constructor, which binds
                // to this thread's Looper; loop then blocks here, dispatching to sendMessageDeal.
                Looper.prepare();
                mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        sendMessageDeal(msg);
                    }
                };
                initFlag = true;
                Looper.loop();
            }
        });
        msendThread.start();
        // Polls in 1 ms sleeps, so a send issued right after getInstance returns is not dropped.
        while (!initFlag) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        recvThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        if (mSocket != null) {
                            recvBuff = new byte[RECV_BUFF_SIZE];
                            // 创建接受UDP数据转挥器
                            mInPacket = new DatagramPacket(recvBuff, recvBuff.length);
                            // Blocks until a datagram arrives; an IOException is logged and
                            // receiving starts again, so this thread never exits.
                            mSocket.receive(mInPacket);
                            recvPackDeal(mInPacket);
                            Arrays.fill(recvBuff, (byte) 0);
                        }
                    } catch (IOException e) {
                        LogUtil.e(TAG, "Surper server udp recv erro!");
                        e.printStackTrace();
                    }
                }
            }
        });
        recvThread.start();
    }

    /**
     * The constructor, including its wait, runs under the class lock, so concurrent first callers
     * all get the same instance.
     */
    public static SuperServer getInstance() {
        synchronized (SuperServer.class) {
            if (null == superServer) {
                superServer = new SuperServer();
            }
        }
        return superServer;
    }

    /**
     * Runs on the Looper thread. Example: CMD "AB" becomes the bytes 'A','B',0, sent as a 3-byte
     * datagram to IP:PORT. A missing key, an unknown host or a send error is printed and the
     * command is dropped.
     */
    protected void sendMessageDeal(Message msg) {
        JSONObject cmdJson = (JSONObject) msg.obj;
        try {
            final String ip = cmdJson.getString("IP");
            final int port = cmdJson.getInt("PORT");
            final String cmd = cmdJson.getString("CMD");
            final byte[] sendBuff = new byte[RECV_BUFF_SIZE];
            InetAddress server = InetAddress.getByName(ip);
            byte[] cmdUri = cmd.getBytes("US-ASCII");
            if (cmdUri.length < RECV_BUFF_SIZE) {
                System.arraycopy(cmdUri, 0, sendBuff, 0, cmdUri.length);
                sendBuff[cmdUri.length] = 0;     //添加字符串结束符
                DatagramPacket dp = new DatagramPacket(sendBuff, cmdUri.length + 1, server, port);
                mSocket.send(dp);
            } else {
                LogUtil.w(TAG, "cmd too long-->" + cmd);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Example: buildCmd(SHELL, "ls") gives HEAD followed by ",SHELL,ls".
     */
    private String buildCmd(String content, String value) {
        StringBuffer sb = new StringBuffer();
        sb.append(HEAD).append(",").append(content).append(",").append(value);
        return sb.toString();
    }

    /**
     * Only queues a message, so the caller never blocks on the network.
     */
    private void send(String ip, int port, String cmd) {
        if (mHandler != null) {
            JSONObject cmdJson = new JSONObject();
            try {
                cmdJson.put("IP", ip);
                cmdJson.put("PORT", port);
                cmdJson.put("CMD", cmd);
                Message msg = mHandler.obtainMessage();
                msg.obj = cmdJson;
                mHandler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.e(TAG, "super server is not ready!");
        }
    }

    private void recvPackDeal(DatagramPacket packet) {
        byte[] data = packet.getData();
        try {
            String data1 = new String(data, 0, packet.getLength() - 1, "US-ASCII");
            if (data1.indexOf("arpping result") != -1) {
                data1 = data1.replace("arpping result:", "");
                String[] results = data1.split("-->");
                String[] ipAndMac = results[0].split("-");
                if (iArpping != null) {
                    iArpping.arppingResultDeal(ipAndMac[0], ipAndMac[1], Integer.valueOf(results[1]));
                }
            }
        } catch (UnsupportedEncodingException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private boolean setMac(String mac) {
        LogUtil.d(TAG, "setMac:" + mac);
        send(DEST_IP, DEST_PORT, buildCmd(SET_MAC, mac));
        return true;
    }

    private boolean refreshEthernet() {
        LogUtil.d(TAG, "refreshEthernet...");
        send(DEST_IP, DEST_PORT, buildCmd(REFRESH_ETHERNET, "null"));
        return true;
    }

    /**
     * Returns true on both paths, whether or not the install worked.
     */
    public boolean installApp(String path) {
        LogUtil.d(TAG, "installApp:" + path);
        if (deviceRootFlag) {
            execute("pm install -r -d " + path);
        } else {
            send(DEST_IP, DEST_PORT, buildCmd(INSTALL_APP, path));
        }
        return true;
    }

    public boolean uninstallApp(String package_name) {
        LogUtil.d(TAG, "uninstallApp:" + package_name);
        if (deviceRootFlag) {
            execute("pm uninstall " + package_name);
        } else {
            send(DEST_IP, DEST_PORT, buildCmd(UNINSTALL_APP, package_name));
        }
        return true;
    }

    /**
     * Replaces any earlier listener, so only the latest IArpping gets results, on the receive
     * thread.
     */
    public void arpping(String ip, String dev, IArpping iArpping) {
        LogUtil.d(TAG, "arpping:" + ip + " " + dev);
        this.iArpping = iArpping;
        send(DEST_IP, DEST_PORT, buildCmd(ARPPING, ip + "-" + dev));
    }

    public boolean shell(String cmd) {
        if (deviceRootFlag) {
            execute(cmd);
        } else {
            send(DEST_IP, DEST_PORT, buildCmd(SHELL, cmd));
        }
        return true;
    }

    /*
     * 修改文件属性
     * @mod 属性值
     * @file 文件名
     */
    public int changeFilePermissions(String file, String mod) {
        // Always runs locally through execute, whatever deviceRootFlag holds.
        return this.execute("chmod " + mod + " " + file);
    }

    /**
     * The device counts as rooted if su merely starts; its exit status is not checked.
     */
    public boolean checkDeviceRoot() {
        try {
            Process p = Runtime.getRuntime().exec("su");
            p.destroy();
            LogUtil.w(TAG, "Device has been root!");
            return true;
        } catch (IOException e) {
            LogUtil.w(TAG, "Device has not be root!");
            e.printStackTrace();
            return false;
        }
    }

    private int execute(String cmd) {
        ExeCmd.getInstance().exc(cmd);
        return 0;
    }

    /*
     * 获取Linux属性值
     * @param propName 属性变量名：ro.product.id 等
     */
    public static String getSystemProperty(String propName) {
        // Stays empty if exec throws; if getprop prints nothing, readLine gives null.
        String line = "";
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /*
     * 设置Linux属性值
     * @param propName 属性变量名：ro.product.id 等
     * @param value 需设置的值
     */
    public boolean setSystemProperty(String propName, String value) {
        return shell("setprop " + propName + " " + value);
    }

    public interface IArpping {
        void arppingResultDeal(String ip_result, String mac_result, int status_result);
    }

}
