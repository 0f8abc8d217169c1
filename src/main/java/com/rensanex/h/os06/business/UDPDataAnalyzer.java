/*
 * Receives datagrams from the UDP service on its own Looper thread, checks their length and
 * header, and routes them to the business singletons. start() lets the thread run at most once.
 * run() builds the handler, then init() sets the local address from settings, creates the business
 * singletons and registers the handler on five ports. handleUdpMessage treats the system-config
 * port separately. Every other packet must begin with the 10-byte public head. File, audio and
 * common command packets are then parsed and posted to the matching business handler.
 */
package com.rensanex.h.os06.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.udp.UDPRegisterBean;
import com.rensanex.general.upload.UploadFileManager;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.business.cloud_business.CloudManageBusiness;
import com.rensanex.h.os06.business.cloud_talkback.CloudManage;
import com.rensanex.h.os06.business.doorstate.DoorStateBusiness;
import com.rensanex.h.os06.business.entrance_guard.EntranceGuardBusiness;
import com.rensanex.h.os06.business.fileupload.UploadFileBusiness;
import com.rensanex.h.os06.business.gvs_talkback.AudioBusiness;
import com.rensanex.h.os06.business.gvs_talkback.AudioDataBean;
import com.rensanex.h.os06.business.gvs_talkback.TalkBackBusiness;
import com.rensanex.h.os06.business.gvs_talkback.VideoBusiness;
import com.rensanex.h.os06.business.lift.LiftBusiness;
import com.rensanex.h.os06.business.manager.ManagerBusiness;
import com.rensanex.h.os06.business.networkupdate.NetWorkUpdateBusiness;
import com.rensanex.h.os06.business.protocol.BaseCommonData;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.security_alarm.SecurityAlarmBusiness;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.business.sync.SyncBussiness;
import com.rensanex.h.os06.business.system_config.ConfigDataBean;
import com.rensanex.h.os06.business.system_config.SystemConfigBussiness;

import java.net.DatagramPacket;
import java.util.Arrays;

/**
 * UDP数据分发
 */
public class UDPDataAnalyzer extends Thread {
    public static final String MODULE_NAME = "UDPDataAnalyzer";
    private static final String TAG = "UDPDataAnalyzer";
    /**
     * Shared instance. getInstance creates it lazily under the class lock but does not start the
     * thread; start() must be called separately.
     */
    private static UDPDataAnalyzer mUDPDataAnalyzer;
    private GVS_Protocol gvsProtocol;
    /**
     * Built inside run() on this thread, so it is null until the thread has started. init() passes
     * it to the port registrations right after it is created.
     */
    private Handler mUDPDataHandler;
    /**
     * Guards start() so that a second call does nothing, instead of Thread.start throwing
     * IllegalThreadStateException.
     */
    private boolean initFlag = false;

    public static UDPDataAnalyzer getInstance() {
        synchronized (UDPDataAnalyzer.class) {
            if (mUDPDataAnalyzer == null)
                mUDPDataAnalyzer = new UDPDataAnalyzer();
        }
        return mUDPDataAnalyzer;
    }

    @Override
    public void run() {
        // prepare must come before the Handler is built so the handler binds to this thread's
        // queue. init() runs before loop(), so the registrations exist before any message is taken
        // from the queue.
        Looper.prepare();
        mUDPDataHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleUdpMessage(msg);
            }
        };
        init();
        Looper.loop();
    }

    /**
     * udp数据处理
     *
     * @param msg datagramPacket
     */
    private void handleUdpMessage(Message msg) {
        DatagramPacket tmpDatagram = (DatagramPacket) msg.obj;
        // getData can return a buffer larger than the datagram, so only the first getLength()
        // bytes are kept. Every later offset indexes this trimmed copy.
        byte[] msgBuff = Arrays.copyOfRange(tmpDatagram.getData(), 0, tmpDatagram.getLength());

        //系统配置搜索端口
        if (msg.what == GVS_Protocol.SYSTEM_CONFIG) {
            String ip = tmpDatagram.getAddress().getHostAddress();
            // Byte 2 counts the name bytes that follow the 12-byte fixed part, so it must be
            // non-negative and fit in the rest. For example, a 20-byte packet allows at most 8.
            // Java bytes are signed, so values above 127 arrive negative and are rejected.
            if (msgBuff.length < 12 || msgBuff[2] < 0 || msgBuff[2] > msgBuff.length - 12) {
                LogUtil.e("UDPDataAnalyzer", "invalid udp packet!");
                return;
            }
            byte[] localAddr = new byte[2];
            // Fixed layout: bytes 0–1 localAddr, 2 nCHMax, 3 inroomType, 4–6 softVersion, 7–9
            // factorID, 10 deviceID, 11 pinCode, then nCHMax bytes of devName starting at 12.
            System.arraycopy(msgBuff, 0, localAddr, 0, 2);
            byte nCHMax = msgBuff[2];//驱动最大分机数
            byte inroomType = msgBuff[3];//分机类型
            byte[] factorID = new byte[3];
            byte[] softVersion = new byte[3];
            System.arraycopy(msgBuff, 4, softVersion, 0, 3);
            System.arraycopy(msgBuff, 7, factorID, 0, 3);
            byte deviceID = msgBuff[10];//驱动识别码
            byte pinCode = msgBuff[11];//驱动pin码
            byte[] devName = new byte[nCHMax];
            System.arraycopy(msgBuff, 12, devName, 0, nCHMax);
            ConfigDataBean configDataBean = new ConfigDataBean(ip, localAddr, nCHMax, inroomType, factorID, softVersion, deviceID, pinCode, devName, msgBuff.length);
            // The parsed bean goes to SystemConfigBussiness with what set to 1000. This path
            // returns here and skips the public-head check below.
            Message message = SystemConfigBussiness.getInstance().getHandler().obtainMessage(1000, configDataBean);
            message.sendToTarget();
            return;
        }

        // Every other port needs at least the 10-byte head and the 6-byte destination address. For
        // packets of 16 to 21 bytes, copyOfRange zero-pads the source address.
        if (msgBuff.length < 16 ) {
            LogUtil.e("UDPDataAnalyzer", "invalid udp packet!");
            return;
        }

        byte[] publicHead = Arrays.copyOfRange(msgBuff, 0, 10);
        // The first 10 bytes are compared with GVS_Protocol.publicHead over publicHead's own
        // length; any mismatch drops the packet.
        if (! ChangNumUtils.bytesCompare(publicHead, 0,
                GVS_Protocol.publicHead, 0,
                GVS_Protocol.publicHead.length)) {
            LogUtil.e("UDPDataAnalyzer", "nomatch public head!");
            return;
        }

        // In the packet the destination address comes first (bytes 10–15) and the source address
        // second (bytes 16–21).
        byte[] sourceAddr = Arrays.copyOfRange(msgBuff, 16, 22);
        byte[] destAddr = Arrays.copyOfRange(msgBuff, 10, 16);

        switch (msg.what) {
        case GVS_Protocol.FILE_PORT:
            //文件上传
            if (msgBuff.length < 35) {
                LogUtil.e("UDPDataAnalyzer", "invalid udp packet!");
                return;
            }
            // File packets of at least 35 bytes are passed on whole, as the trimmed byte array, to
            // the upload worker.
            Handler tmpHandler = UploadFileBusiness.getInstance().getHandler();
            Message tmpMessage = tmpHandler.obtainMessage();
            tmpMessage.what = 0;
            tmpMessage.obj = msgBuff;
            tmpHandler.sendMessage(tmpMessage);
            break;

        case 8302:
            //Audio
            if (msgBuff.length < 42) {
                LogUtil.e("UDPDataAnalyzer", "invalid udp packet!");
                return;
            }
            AudioDataBean tmpAudioDataBean = new AudioDataBean();
            // Header fields are little-endian. Each byte is masked with 0xFF to undo sign
            // extension before shifting; for example, byte 24 = 0x34 and byte 25 = 0x12 give frame
            // number 0x1234 = 4660.
            tmpAudioDataBean.setFormat(msgBuff[23]); // 音频格式
            tmpAudioDataBean.setFrameNo((msgBuff[24] & 0x000000FF) | ((msgBuff[25] &
                    0x000000FF) << 8)); // 包号
            tmpAudioDataBean.setFrameLen((msgBuff[26] & 0x000000FF) | ((msgBuff[27] & 0x000000FF)
                    << 8 ) | ((msgBuff[28] & 0x000000FF) << 16) | ((msgBuff[29] & 0x000000FF)
                    << 24));
            tmpAudioDataBean.setTotalPack((msgBuff[30] & 0x000000FF) | ((msgBuff[31] &
                    0x000000FF) << 8));
            tmpAudioDataBean.setCurrentPack((msgBuff[32] & 0x000000FF) | ((msgBuff[33] &
                    0x000000FF) << 8));
            tmpAudioDataBean.setDataLen((msgBuff[34] & 0x000000FF) | ((msgBuff[35] & 0x000000FF)
                    << 8));
            tmpAudioDataBean.setPackSize((msgBuff[36] & 0x000000FF) | ((msgBuff[37] &
                    0x000000FF) << 8));


            // The payload length from bytes 34–35 must be at most 1500 and must fit after the
            // 42-byte header. For example, a 100-byte packet allows at most 58.
            if (tmpAudioDataBean.getDataLen() > 1500 ||
                    tmpAudioDataBean.getDataLen() < 0 ||
                    tmpAudioDataBean.getDataLen() > msgBuff.length - 42) {
                LogUtil.e("UDPDataAnalyzer", "audio recv packet erro!" +
                        tmpAudioDataBean.getDataLen());
                return;
            }

            // Only dataLen bytes from offset 42 are copied, so the bean holds its own array
            // starting at offset 0.
            byte[] tmpData = new byte[tmpAudioDataBean.getDataLen()];
            System.arraycopy(msgBuff, 42, tmpData, 0, tmpAudioDataBean.getDataLen());
            tmpAudioDataBean.setData(tmpData);
            tmpAudioDataBean.setOffset(0);

            tmpHandler = AudioBusiness.getInstance().getHandler();
            tmpMessage = tmpHandler.obtainMessage();
            tmpMessage.what = 0;
            tmpMessage.obj = tmpAudioDataBean;
            tmpHandler.sendMessage(tmpMessage);

            break;

        case 8300:
            //最小长度: 包头(10) + 对端地址(6) + 源地址(6) + 随机码(8) + 认证码(8) + 功能码(1) + 选项码(1) + 数据长度(2)
            if (msgBuff.length < 42) {
                LogUtil.e("UDPDataAnalyzer", "invalid udp packet!");
                return;
            }

            BaseCommonData baseCommonData = new BaseCommonData();
            // The sender's IP and port are kept so that business handlers can reply to the source,
            // as NoticeBusiness does with getDestIp.
            baseCommonData.setDestIp(tmpDatagram.getAddress().getHostAddress());
            baseCommonData.setDestPort(tmpDatagram.getPort());
            baseCommonData.setHead(publicHead);
            baseCommonData.setDes_address(destAddr);
            baseCommonData.setSour_address(sourceAddr);
            baseCommonData.setRandomCode(Arrays.copyOfRange(msgBuff, 22, 30));
            baseCommonData.setEncryptionCode(Arrays.copyOfRange(msgBuff, 30, 38));
            // Byte 38 chooses the business handler in the switch below, and byte 39 the operation
            // within it.
            baseCommonData.setFunctionCode(ChangNumUtils.changeBytesToInt(new byte[]{msgBuff[38]}));
            baseCommonData.setOperationCode(ChangNumUtils.changeBytesToInt(new byte[]{msgBuff[39]}));
            baseCommonData.setDataLength(Arrays.copyOfRange(msgBuff, 40, 42));

            // The data is always 1126 bytes (offsets 42 to 1168). Arrays.copyOfRange pads shorter
            // packets with zeros and cuts longer ones, so handlers can read fixed offsets. The
            // length bytes at 40–41 are kept separately in dataLength.
            baseCommonData.setData(Arrays.copyOfRange(
                    msgBuff, 42, 1168));

            switch (baseCommonData.getFunctionCode()) {
            case GVS_Protocol.TALKBACK_FUNCTION:
                // Talkback operation 144 is not forwarded. It destroys the
                // CALL_RECORD_UPLOAD_TIMER timer and starts the file upload, then leaves the
                // switch.
                if(baseCommonData.getOperationCode() == 144){
                    ExTimerManage.destoryExTimer("CALL_RECORD_UPLOAD_TIMER");
                    UploadFileManager.getInstance().startUploadFile();
                    break;
                }

                //呼叫管理
                tmpHandler = TalkBackBusiness.getInstance().getHandler();
                tmpMessage = tmpHandler.obtainMessage();
                tmpMessage.what = 0;
                tmpMessage.obj = baseCommonData;
                tmpHandler.sendMessage(tmpMessage);
                break;

            case GVS_Protocol.CLOUD_MANAGE_FUNCTION:
                tmpHandler = CloudManageBusiness.getInstance().getHandler();
                tmpMessage = tmpHandler.obtainMessage();
                tmpMessage.what = 0;
                tmpMessage.obj = baseCommonData;
                tmpHandler.sendMessage(tmpMessage);
                break;

            case GVS_Protocol.SECURITYALARM_FUNCTION:
                //报警
                tmpHandler = SecurityAlarmBusiness.getInstance().getHandler();
                tmpMessage = tmpHandler.obtainMessage();
                tmpMessage.what = 0;
                tmpMessage.obj = baseCommonData;
                tmpHandler.sendMessage(tmpMessage);
                break;

            case GVS_Protocol.CLOUD_FUNCTION:
            	tmpHandler = CloudManage.getInstance().getHandler();
                tmpMessage = tmpHandler.obtainMessage();
                tmpMessage.what = 0;
                tmpMessage.obj = baseCommonData;
                tmpHandler.sendMessage(tmpMessage);
                break;

            case GVS_Protocol.MANAGER_FUNCTION:
            	tmpHandler = ManagerBusiness.getInstance().getHandler();
                tmpMessage = tmpHandler.obtainMessage();
                tmpMessage.what =0;
                tmpMessage.obj = baseCommonData;
                tmpHandler.sendMessage(tmpMessage);
                break;

            case GVS_Protocol.NOTICE_FUNCTION:
            	tmpHandler = NoticeBusiness.getInstance().getHandler();
                tmpMessage = tmpHandler.obtainMessage();
                tmpMessage.what =0;
                tmpMessage.obj = baseCommonData;
                tmpHandler.sendMessage(tmpMessage);
                break;

            case GVS_Protocol.ENTRANCEGUARD_FUNCTION:
                LogUtil.d("UNLOCK_TAG", "UDP_REPLY:");
            	tmpHandler = EntranceGuardBusiness.getInstance().getHandler();
                tmpMessage = tmpHandler.obtainMessage();
                tmpMessage.what =0;
                tmpMessage.obj = baseCommonData;
                tmpHandler.sendMessage(tmpMessage);
                break;

            case GVS_Protocol.NETWORKUPDATE_FUNCTION:
            	tmpHandler = NetWorkUpdateBusiness.getInstance().getHandler();
                tmpMessage = tmpHandler.obtainMessage();
                tmpMessage.what =0;
                tmpMessage.obj = baseCommonData;
                tmpHandler.sendMessage(tmpMessage);
                break;

            case GVS_Protocol.SYNC:
                tmpHandler = SyncBussiness.getInstance().getHandler();
                tmpMessage = tmpHandler.obtainMessage();
                tmpMessage.what =0;
                tmpMessage.obj = baseCommonData;
                tmpHandler.sendMessage(tmpMessage);
                break;

            case GVS_Protocol.LIFTLINK_FUNCTION:
                tmpHandler = LiftBusiness.getInstance().getHandler();
                tmpMessage = tmpHandler.obtainMessage();
                tmpMessage.what =0;
                tmpMessage.obj = baseCommonData;
                tmpHandler.sendMessage(tmpMessage);
                break;

            // Function codes with no case here are dropped without a log.
            default:
                break;
            }
            break;
        }
    }

    /**
     * UDPDataAnalyzer初始化
     */
    private void init() {
        gvsProtocol = new GVS_Protocol(MyApp.getUdpService());
        SettingBusiness settingBusiness = MyApp.getSettingBusiness();
        // The local address string is the doorNumber setting with "-0" appended; for example,
        // doorNumber 12 gives "12-0". strToAddr then turns it into an address under the chosen
        // device type.
        String str = settingBusiness.readSettingItem("doorNumber") + "-0";

        String doortype = settingBusiness.readSettingItem("doortype");
        // 50: 户外设备类型, 19: 其他设备类型
        if (doortype.equals("OUTDOORSTATION")) {
            byte[] address = GVS_Protocol.strToAddr(GVS_Protocol.DEV_DOORSTATION, str);
            GVS_Protocol.setLocalAddr(address);
        } else {
            byte[] address = GVS_Protocol.strToAddr(GVS_Protocol.DEV_PERIMETERGATE, str);
            GVS_Protocol.setLocalAddr(address);
        }


        // The business singletons are created here, before the ports are registered, so they exist
        // before the first packet is routed. NoticeBusiness, for instance, starts its worker
        // thread in its BaseBusiness constructor.
        TalkBackBusiness.getInstance();
        VideoBusiness.getInstance();
        AudioBusiness.getInstance();
        CloudManage.getInstance();
        ManagerBusiness.getInstance();
        NoticeBusiness.getInstance();
        EntranceGuardBusiness.getInstance();
        NetWorkUpdateBusiness.getInstance();
        UploadFileBusiness.getInstance();
        CloudManageBusiness.getInstance();
        SecurityAlarmBusiness.getInstance();
        DoorStateBusiness.getInstance();
        SyncBussiness.getInstance();
        LiftBusiness.getInstance();


        String ip = SettingBusiness.getInstance(MyApp.mContext).
                readSettingItem("ip");

        // All five registrations share the module name, the ip setting and mUDPDataHandler.
        // handleUdpMessage matches msg.what against these same port constants. The fourth argument
        // is 5 for the common and system-config ports and 10 for the others.
        UDPRegisterBean commondata_reg = new UDPRegisterBean(MODULE_NAME, ip,
                GVS_Protocol.COMMON_PORT,
                5, mUDPDataHandler);
        UDPRegisterBean audiodata_reg = new UDPRegisterBean(MODULE_NAME, ip,
                GVS_Protocol.AUDIO_PORT,
                10, mUDPDataHandler);
        UDPRegisterBean videodata_reg = new UDPRegisterBean(MODULE_NAME, ip,
                GVS_Protocol.VIDEO_PORT,
                10, mUDPDataHandler);
        UDPRegisterBean documentdata_reg = new UDPRegisterBean(MODULE_NAME, ip,
                GVS_Protocol.FILE_PORT,
                10, mUDPDataHandler);
        UDPRegisterBean systemconfigdata_reg = new UDPRegisterBean(MODULE_NAME, ip,
                GVS_Protocol.SYSTEM_CONFIG,
                5, mUDPDataHandler);
        MyApp.getUdpService().register(commondata_reg);
        MyApp.getUdpService().register(audiodata_reg);
        MyApp.getUdpService().register(videodata_reg);
        MyApp.getUdpService().register(documentdata_reg);
        MyApp.getUdpService().register(systemconfigdata_reg);
    }

    @Override
    public synchronized void start() {
        if (!initFlag) {
            initFlag = true;
            super.start();
        }
    }

}
