/*
 * Owns one UDP socket bound to a given local port, passes each received datagram to a single
 * IUpdateConnect callback, and sends queued datagrams in order from a worker thread. The
 * constructor binds the socket, rethrowing on failure, and then starts the receive and send
 * threads. setRecvCallback can be called afterwards. destroy stops the sender, interrupts the
 * receiver and closes the socket.
 */
package com.rensanex.general.update;

import com.rensanex.general.toolutil.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateConnect {
    private final String TAG = UpdateConnect.class.getSimpleName();
    /**
     * Longer datagrams are truncated to this size by DatagramSocket.receive.
     */
    private static final int RECV_BUFF_SIZE = 1500; //单位：Byte
    private int port;
    private byte[] recvBuff = null;
    private DatagramPacket mInPacket = null;
    private DatagramSocket mSocket = null;
    private Thread recvThread = null;
    private Thread sendThread = null;
    /**
     * Datagrams received while this is null are read and discarded.
     */
    private IUpdateConnect recvCallback = null;
    /**
     * Wrapped with Collections.synchronizedList so sendData and the send thread can add and remove
     * without an outer lock.
     */
    private List<UpdateUdpBean> sendList;

    private boolean sendFlag = true;

    /**
     * A bind failure, such as the port already being in use, is logged and rethrown, so a
     * constructed object always has a socket and both threads running.
     */
    public UpdateConnect(int port) throws Exception {
        this.port = port;
        sendList = Collections.synchronizedList(new ArrayList<UpdateUdpBean>());
        LogUtil.d(TAG, "UpdateConnect init, port:" + String.valueOf(port));
        try {
            mSocket = new DatagramSocket(port);
        } catch (Exception e) {
            mSocket = null;
            LogUtil.e(TAG, "Surper server creat udp socket erro!");
            e.printStackTrace();
            throw e;
        }

        recvThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop has no interrupt check and ends only when it sees mSocket as null;
                // receive errors are logged and the loop continues.
                while (true) {
                    try {
                        if(mSocket != null) {
                            recvBuff = new byte[RECV_BUFF_SIZE];
                            mInPacket = new DatagramPacket(recvBuff, recvBuff.length);
                            if(mSocket != null) {
                                mSocket.receive(mInPacket);
                                if(recvCallback != null) {
                                    recvCallback.recvPackDeal(mInPacket);
                                }
                            } else {
                                LogUtil.e(TAG, "update connect recv erro! recv thread exit!");
                                break;
                            }
                        } else {
                            LogUtil.e(TAG, "update connect recv erro! recv thread exit!");
                            break;
                        }
                    } catch (IOException e) {
                        LogUtil.e(TAG, "Surper server udp recv erro!");
                        e.printStackTrace();
                    }
                }
            }
        });
        recvThread.start();

        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (sendFlag) {
                    // get, send and remove are not done under one lock, but this is the only
                    // thread that removes, so the head stays the same bean until it is removed
                    // here.
                    if (sendList.size() > 0) {
                        UpdateUdpBean bean = sendList.get(0);
                        DatagramPacket udpPacket = null;

                        try {
                            InetAddress ipAddr = InetAddress.getByName(bean.getDestIp());
                            udpPacket = new DatagramPacket(bean.getBuff(), bean.getLen(),
                                                            ipAddr, bean.getDestPort());
                            if(mSocket != null)
                                mSocket.send(udpPacket);
                            // The bean is removed on success and on failure, so a datagram that
                            // fails to resolve or send is dropped and not retried.
                            sendList.remove(bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendList.remove(bean);
                        }
                    } else {
                        try {
                            synchronized (sendThread) {
                                if (sendList.size() == 0) //加入与通知之间不丢失唤醒
                                    sendThread.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }) ;
        sendThread.start();
    }

    public void setRecvCallback(IUpdateConnect recvCallback) {
        this.recvCallback = recvCallback;
    }

    /**
     * Ignores the request when the socket is gone, destAddr is empty, buff is null or len is 0,
     * and a null destAddr throws NullPointerException at equals. Example: sendData(host, 7000,
     * data, 0) queues nothing.
     */
    public void sendData(String destAddr, int destPort, byte[] buff, int len){
        if(mSocket != null && !destAddr.equals("") && buff != null && len != 0) {
            UpdateUdpBean updateUdpBean = new UpdateUdpBean();
            updateUdpBean.setDestIp(destAddr);
            updateUdpBean.setDestPort(destPort);
            updateUdpBean.setBuff(buff);
            updateUdpBean.setLen(len);
            sendList.add(updateUdpBean);
            synchronized (sendThread) {
                sendThread.notify();
            }
        }
    }

    /**
     * Joins the send thread before closing the socket, so no send runs afterwards. The interrupt
     * alone does not stop the receive loop, which ends once it sees mSocket as null after the
     * close.
     */
    public void destroy() {
        try {
            sendFlag = false;

            synchronized (sendThread) {
                sendThread.notify();
            }
            sendThread.join();
            sendThread = null;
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
