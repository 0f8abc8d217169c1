/*
 * Opens one UDP socket for an address and port, hands each received datagram to every registered
 * module's Handler, and sends queued outgoing datagrams in order from a worker thread. The
 * constructor opens the socket and starts a receive thread and a send thread. After that,
 * register, unregister and sendData act on the shared module list and send queue, and destory
 * stops both threads and closes the socket. If the socket cannot be opened, no threads start and
 * sendData returns false from then on.
 */
package com.rensanex.general.udp;

import android.os.Handler;
import android.os.Message;

import com.rensanex.general.toolutil.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;

public class UDPConnect {

    private static final String TAG = "UDPConnect";
    /**
     * Each receive gets a fresh buffer of this many bytes, and DatagramSocket.receive truncates
     * any longer datagram to fit.
     */
    private static final Integer RECV_BUFF_SIZE = 1500;

    private String ip;
    private int port;
    private int priority;
    /**
     * Replaced on every receive, so a packet already handed to handlers is not overwritten by the
     * next datagram.
     */
    private byte[] recvBuff = null;
    private DatagramPacket mInPacket = null;
    private DatagramSocket mSocket = null;
    /**
     * Module names stay unique because register replaces the handler of a name that already exists
     * instead of adding it again.
     */
    private List<ModuleInfo> moduleInfos = null;
    /**
     * FIFO queue of outgoing beans, guarded by its own monitor, while the send thread sleeps on
     * the sendThread monitor.
     */
    private List<UDPDataBean> sendDataList = null;

    private Thread recvThread = null;
    private Thread sendThread = null;
    /**
     * Cleared by destory to end the send loop, which checks it only at the top of each pass.
     */
    private boolean sendFlag = true;

    /**
     * Pairs a module name with the Handler that receives its datagrams; the handler is replaced in
     * place when the same name registers again.
     */
    static class ModuleInfo{
        public String moduleName = "";
        public Handler handler = null;
        public ModuleInfo(String moduleName, Handler handler){
            this.moduleName = moduleName;
            this.handler = handler;
        }
    }

    /**
     * The bean's module becomes the first registered module. The ip only picks multicast or
     * unicast and serves lookups; a unicast socket binds the wildcard address.
     */
    public UDPConnect(UDPRegisterBean bean) {

        mInPacket = null;
        mSocket = null;
        moduleInfos = new ArrayList<>();
        sendDataList = new ArrayList<>();

        ip = bean.getIp();
        port = bean.getPort();
        priority = bean.getPriority();
        moduleInfos.add(new ModuleInfo(bean.getModuleName(), bean.getHandler()));

        try {
            InetAddress ipAddr = InetAddress.getByName(ip);
            // A multicast group address gets a MulticastSocket bound to the port that joins the
            // group, so datagrams sent to the group reach it.
            if (ipAddr.isMulticastAddress()) {
                LogUtil.d(TAG, "Creat multicast socket:" + ip + ":" + port);
                MulticastSocket mcastSocket = new MulticastSocket(port);
                mcastSocket.joinGroup(ipAddr);
                mSocket = mcastSocket;
            } else {
                LogUtil.d(TAG, "Creat udp socket:" + ip + ":" + port );
                // 端口可与同机的其他设备共用(各自绑定自己的IP)，如组播端口
                mSocket = new DatagramSocket(null);
                mSocket.setReuseAddress(true);
                mSocket.bind(new InetSocketAddress(port));
            }
        } catch (Exception e) {
            mSocket = null;
            LogUtil.e(TAG, "Creat udp socket erro " + ip + ":" + port );
            e.printStackTrace();
            return;
        }

        recvThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Interruption is checked only between receives, because receive blocks until a
                // datagram arrives or the socket is closed.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        if(mSocket != null) {
                            recvBuff = new byte[RECV_BUFF_SIZE];
                            mInPacket = new DatagramPacket(recvBuff, recvBuff.length);
                            mSocket.receive(mInPacket);
                            recvPackDeal(mInPacket);
                        }
                    } catch (IOException e) {
                        LogUtil.e(TAG, " udp recv erro " + ip + ":" + port );
                        e.printStackTrace();
                    }
                }
            }
        });
        recvThread.start();

        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: with two beans queued, the first pass sends and removes the head, the
                // second sends the other, and the third finds the queue empty and waits.
                while (sendFlag) {
                    if(mSocket != null) {
                        if (sendDataList.size() > 0) {
                            // The head is read, sent and removed under the list lock, so sendData
                            // blocks while a send runs and beans leave in the order they were
                            // added.
                            synchronized (sendDataList) {
                                UDPDataBean dataBean = sendDataList.get(0);
                                if (dataBean != null) {
                                    DatagramPacket udpPacket = null;
                                    try {
                                        InetAddress ipAddr = InetAddress.getByName(dataBean.getDestIp());
                                        udpPacket = new DatagramPacket(dataBean.getBuff(), dataBean.getLen(),
                                                ipAddr, dataBean.getDestPort());
                                        mSocket.send(udpPacket);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtil.d(TAG, "bug__udp " + ip + ":" + port + " send data");
                                    }
                                    // Removed whether the send succeeded or not, so a datagram
                                    // that fails is dropped after logging and not retried.
                                    sendDataList.remove(dataBean);
                                }
                            }
                        } else {
                            try {
                                // Waits on the thread object itself, which is the monitor that
                                // sendData and destory notify.
                                synchronized (sendThread) {
                                    if (sendDataList.size() == 0) //加入与通知之间不丢失唤醒
                                        sendThread.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }) ;
        sendThread.start();
    }

    /**
     * Every registered handler receives the same DatagramPacket object as msg.obj, with msg.what
     * set to the local port, for example 5000 for a socket bound to 5000. When no modules are
     * registered, the datagram is dropped.
     */
    private void recvPackDeal(DatagramPacket inPacket){
        for(int i = 0; i < moduleInfos.size(); i++) {
            // a Message can only be queued once, so each handler gets its own
            Message msg = Message.obtain();
            msg.obj = inPacket;
            msg.what = port;
            moduleInfos.get(i).handler.sendMessage(msg);
        }
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    /**
     * Linear search by exact name that returns the first match, or null when no module has that
     * name.
     */
    public ModuleInfo getModuleInfo(String moduleName) {
        for (int i = 0; i < moduleInfos.size(); i++) {
            if (moduleInfos.get(i).moduleName.equals(moduleName)) {
                return moduleInfos.get(i);
            }
        }
        return null;
    }

    public void printfModuleInfoList() {
        LogUtil.d(TAG, "ModuleInfo List size:" + moduleInfos.size());
        for(int i = 0 ; i < moduleInfos.size(); i++) {
            LogUtil.d(TAG, "module" + i + ": " + moduleInfos.get(i).moduleName
                    + " " + moduleInfos.get(i).handler);
        }
    }

    /**
     * Always returns true. A new name is appended, and an existing name keeps its place but gets
     * the new handler.
     */
    public boolean register(UDPRegisterBean udpRegisterBean) {
        ModuleInfo moduleInfo = getModuleInfo(udpRegisterBean.getModuleName());
        if(moduleInfo == null) { //不存在此模块信息
            ModuleInfo info = new ModuleInfo(udpRegisterBean.getModuleName(),
                                            udpRegisterBean.getHandler());
            moduleInfos.add(info);
        } else {
            moduleInfo.handler = udpRegisterBean.getHandler();
        }
        return true;
    }

    /**
     * Returns false when no module has that name. Removing the last module leaves the socket open;
     * UDPService destroys the connection once the count reaches zero.
     */
    public boolean unregister(String moduleName) {
        ModuleInfo moduleInfo = getModuleInfo(moduleName);
        if(moduleInfo == null) {
            return false;
        } else {
            moduleInfos.remove(moduleInfo);
        }
        return true;
    }

    public int getModuleCount() {
        return moduleInfos.size();
    }

    /**
     * Returns false when the socket could not be opened or after destory has cleared sendThread.
     * Otherwise it queues the bean and wakes the send thread.
     */
    public boolean sendData(UDPDataBean dataBean) {
        if(mSocket != null && sendThread != null) {
            synchronized (sendDataList) {
                sendDataList.add(dataBean);
                synchronized (sendThread) {
                    sendThread.notify();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the send thread first and waits for it to end, so no send runs on a closed socket;
     * beans still queued when the loop sees sendFlag cleared are not sent. It then interrupts the
     * receive thread and closes the socket, which makes a blocked receive throw.
     */
    public void destory() {
        LogUtil.d(TAG, "udp connect " + ip + ":" + port + " disconnected!");
        try {
            sendFlag = false;
            if (sendThread != null) {
                synchronized (sendThread) {
                    sendThread.notify();
                }
                sendThread.join();
                sendThread = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(recvThread != null) {
            recvThread.interrupt();
            recvThread = null;
        }
        if(mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }
}
