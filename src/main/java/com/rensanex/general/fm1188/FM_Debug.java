/*
 * Answers a UDP register-debug protocol on port 1188. A looper thread started by the constructor
 * registers a Handler with the app's UDP service. Each received packet reaches messageDeal, which
 * checks the "FM_DEBUG*" header and dispatches on the command byte at offset 10. Search asks get a
 * fixed reply; read and write asks go to the installed IAudioDevice when there is one, and
 * otherwise to the FM1188 singleton. All replies share one layout: header, a 0 byte, the reply
 * code, a two-byte little-endian total length at offsets 11 and 12, then the payload.
 */
package com.rensanex.general.fm1188;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.udp.UDPDataBean;
import com.rensanex.general.udp.UDPRegisterBean;
import com.rensanex.h.os06.MyApp;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.util.Arrays;

public class FM_Debug {
    private final String TAG = FM_Debug.class.getSimpleName();
    private static FM_Debug instance;
    private final int FM_DEBUG_PORT = 1188;
    /**
     * Nine ASCII bytes that start every request and reply.
     */
    private final String FM_DEBUG_HEAD = "FM_DEBUG*";
    /**
     * Command codes carried at offset 10; each ask is even and its reply is the ask plus one.
     */
    private static final int FM_SEARCH_ASK = 0;
    private static final int FM_SEARCH_REPLY = 1;
    private static final int FM_REBOOT_ASK = 2;
    private static final int FM_REBOOT_REPLY = 3;
    private static final int FM_READ_ASK = 4;
    private static final int FM_READ_REPLY = 5;
    private static final int FM_WRITE_ASK = 6;
    private static final int FM_WRITE_REPLY = 7;
    private static final int FM_DOWNLOAD_ASK = 8;
    private static final int FM_DOWNLOAD_REPLY = 9;
    private static final int FM_UPLOAD_ASK = 10;
    private static final int FM_UPLOAD_REPLY = 11;
    private Handler mHandler = null;
    /**
     * When set, register reads and writes from the debug client go here instead of to FM1188.
     */
    private IAudioDevice iAudioDevice = null;

    /**
     * The Handler is created after Looper.prepare, so handleMessage and messageDeal run on this
     * thread. It is registered with the UDP service only once it exists, and Looper.loop keeps the
     * thread alive.
     */
    private Thread mMessageDealThread = new Thread(new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    messageDeal(msg);
                }
            };
            // Listens on the address stored under the setting "ip" at FM_DEBUG_PORT, delivering
            // packets to mHandler.
            UDPRegisterBean mUDPRegisterBean = new UDPRegisterBean(TAG,
                    MyApp.settingBusiness.readSettingItem("ip"),
                    FM_DEBUG_PORT, 5, mHandler);
            MyApp.getUdpService().register(mUDPRegisterBean);
            Looper.loop();
        }
    });

    public FM_Debug() {
        mMessageDealThread.start();
    }

    /**
     * Lazy singleton; the first call starts the message thread.
     */
    public static FM_Debug getInstance(){
        synchronized (FM_Debug.class){
            if(instance==null){
                instance = new FM_Debug();
            }
        }
        return instance;
    }

    /**
     * Closes the previous device before initialising the new one; passing null only closes the
     * current one, which sends later requests back to FM1188.
     */
    public void installAudioDevice(IAudioDevice audioDevice){
        if(iAudioDevice != null){
            iAudioDevice.closeModule();
        }
        iAudioDevice = audioDevice;
        if(iAudioDevice != null){
            iAudioDevice.initModule();
        }
    }

    /**
     * Layout: the 9-byte header, 0, FM_SEARCH_REPLY, the length, then the six bytes of macBuff,
     * each set to 1. Total length is 9 + 1 + 1 + 2 + 6 = 19, stored as 0x13 0x00.
     */
    private void sendFMSearchReply(String destIp, int destPort){
        UDPDataBean msg = null;

        byte[] bytebuff = new byte[1500];
        int len = 0;
        LogUtil.d(TAG, "sendProductConnectReply...");

        try {
            byte[]head = FM_DEBUG_HEAD.getBytes("US-ASCII");
            System.arraycopy(head, 0, bytebuff, 0, head.length);
            len = head.length;
            bytebuff[len++] = 0;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        bytebuff[len++] = FM_SEARCH_REPLY;
        len += 2;                    //length field, filled in below

        byte[] macBuff = {1,1,1,1,1,1};
        System.arraycopy(macBuff, 0, bytebuff, len, 6);
        len+=6;
        // The length goes in low byte first at the fixed offsets 11 and 12, just after the reply
        // code.
        bytebuff[0x0b] = (byte) (len & 0xFF);
        bytebuff[0x0c] = (byte) ((len >> 8) & 0xFF);

        msg = new UDPDataBean();
        msg.setDestIp(destIp);
        msg.setDestPort(destPort);
        msg.setModuleName(TAG);
        msg.setSrcPort(FM_DEBUG_PORT);
        msg.setSrcIp(null);
        msg.setBuff(bytebuff);
        msg.setLen(len);

        MyApp.getUdpService().sendData(msg);
    }

    /**
     * Payload is reg and value, each low byte first, then a 0 byte, for a total length of 18; reg
     * 0x1E3E with value 0x1234 gives 3E 1E 34 12 00.
     */
    private void sendFMReadReply(String destIp, int destPort, short reg, short value){
        UDPDataBean msg = null;

        byte[] bytebuff = new byte[1500];
        int len = 0;

        try {
            byte[]head = FM_DEBUG_HEAD.getBytes("US-ASCII");
            System.arraycopy(head, 0, bytebuff, 0, head.length);
            len = head.length;
            bytebuff[len++] = 0;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        bytebuff[len++] = FM_READ_REPLY;
        len += 2;                    //length field, filled in below
        bytebuff[len++] = (byte) (reg & 0xFF);
        bytebuff[len++] = (byte) ((reg >> 8) & 0xFF);
        bytebuff[len++] = (byte) (value & 0xFF);
        bytebuff[len++] = (byte) ((value >> 8) & 0xFF);
        bytebuff[len++] = 0;
        bytebuff[0x0b] = (byte) (len & 0xFF);
        bytebuff[0x0c] = (byte) ((len >> 8) & 0xFF);

        msg = new UDPDataBean();
        msg.setDestIp(destIp);
        msg.setDestPort(destPort);
        msg.setModuleName(TAG);
        msg.setSrcPort(FM_DEBUG_PORT);
        msg.setSrcIp(null);
        msg.setBuff(bytebuff);
        msg.setLen(len);

        MyApp.getUdpService().sendData(msg);
    }

    /**
     * Same layout as the read reply, but the last byte carries result instead of 0.
     */
    private void sendFMWriteReply(String destIp, int destPort, short reg, short value, byte result){
        UDPDataBean msg = null;

        byte[] bytebuff = new byte[1500];
        int len = 0;

        try {
            byte[]head = FM_DEBUG_HEAD.getBytes("US-ASCII");
            System.arraycopy(head, 0, bytebuff, 0, head.length);
            len = head.length;
            bytebuff[len++] = 0;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        bytebuff[len++] = FM_WRITE_REPLY;
        len += 2;                    //length field, filled in below
        bytebuff[len++] = (byte) (reg & 0xFF);
        bytebuff[len++] = (byte) ((reg >> 8) & 0xFF);
        bytebuff[len++] = (byte) (value & 0xFF);
        bytebuff[len++] = (byte) ((value >> 8) & 0xFF);
        bytebuff[len++] = result;
        bytebuff[0x0b] = (byte) (len & 0xFF);
        bytebuff[0x0c] = (byte) ((len >> 8) & 0xFF);

        msg = new UDPDataBean();
        msg.setDestIp(destIp);
        msg.setDestPort(destPort);
        msg.setModuleName(TAG);
        msg.setSrcPort(FM_DEBUG_PORT);
        msg.setSrcIp(null);
        msg.setBuff(bytebuff);
        msg.setLen(len);

        MyApp.getUdpService().sendData(msg);
    }

    /**
     * Requests carry the register at offsets 13-14 and the value at 15-16, both high byte first,
     * the reverse of the replies. Packets whose first nine bytes differ from the header are
     * dropped. Any other command code, including the reboot, download and upload asks, is ignored.
     */
    private void messageDeal(Message msg) {
        String head = null;
        byte[] data;
        DatagramPacket receivePacket = (DatagramPacket) msg.obj;

        data = Arrays.copyOfRange(receivePacket.getData(), 0, receivePacket.getLength());

        try {
            head = new String(data, 0, 9,"US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(!head.equals(FM_DEBUG_HEAD)) return;

        String destIp = receivePacket.getAddress().getHostAddress();
        int destPort = receivePacket.getPort();
        switch(data[10]) {
            case FM_SEARCH_ASK:
                LogUtil.d(TAG, "fm debug search...");
                sendFMSearchReply(destIp, destPort);
                break;
            case FM_READ_ASK:
                short value;
                // Bytes 1E 3E at offsets 13-14 give reg 0x1E3E; only the low byte is masked.
                short reg = (short) ((data[13]<<8)|(data[14]&0x0FF));
                if(iAudioDevice != null){
                    value = iAudioDevice.readRegister(reg);
                }else {
                    value = FM1188.getInstance().readRegValue(reg);
                    LogUtil.d(TAG, String.format("fm read %x, value=%x",reg, value));
                }
                sendFMReadReply(destIp, destPort, reg, value);
                break;
            case FM_WRITE_ASK:
                reg = (short) ((data[13]<<8)|(data[14]&0x0FF));
                value = (short) ((data[15]<<8)|(data[16]&0x0FF));
                // Stays 1 unless the read-back after the write differs from the value. With FM1188
                // a timed-out read returns 0, so it reports 0 unless 0 was written.
                byte result = 1;
                if(iAudioDevice != null){
                    iAudioDevice.writeRegister(reg, value);
                    if(iAudioDevice.readRegister(reg) != value){
                        result = 0;
                    }
                }else {
                    FM1188.getInstance().writeRegValue(reg, value);
                    if(FM1188.getInstance().readRegValue(reg) != value){
                        result = 0;
                    }
                }
                sendFMWriteReply(destIp, destPort, reg, value, result);
                break;
            default:
                break;
        }

    }


}
