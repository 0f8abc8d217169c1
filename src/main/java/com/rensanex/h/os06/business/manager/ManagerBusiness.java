/*
 * Answers intercom protocol requests that arrive as Messages carrying BaseCommonData, and keeps
 * the system clock in step. messageDeal switches on the operation code. It echoes pings, returns
 * the local MAC and reports the time and three version strings. It answers default-device checks
 * only when the addressed building/unit or village matches the stored door number, applies a
 * received time only while the global state mask is zero, and stores a ping reply's destIp in
 * PingIp. A static thread, started once by getSystemTime, counts timeUpdate down each second and
 * resyncs the clock at zero.
 */
package com.rensanex.h.os06.business.manager;

import android.os.Message;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.general.utils.VersionUtils;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.business.BaseBusiness;
import com.rensanex.h.os06.business.cloud.server.bean.LoginResultBean;
import com.rensanex.h.os06.business.event_manage.GlobalStateManage;
import com.rensanex.h.os06.business.gvs_talkback.TalkBackBusiness;
import com.rensanex.h.os06.business.mcu.mcu_version.MCUVersionControll;
import com.rensanex.h.os06.business.product.ProductBusiness;
import com.rensanex.h.os06.business.protocol.BaseCommonData;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.presenter.TimeSettingPresenter;
import com.rensanex.h.os06.time.ITimeSyncCallBack;
import com.rensanex.h.os06.time.TimeSync;

import java.util.Calendar;

public class ManagerBusiness extends BaseBusiness {
    /**
     * Overwritten with the destIp of every COM_PING_REPLY; stays empty until the first one
     * arrives.
     */
    public static String PingIp = "";
    private static ManagerBusiness managerBusiness;

    private String TAG="ManagerBusiness";
    /**
     * Seconds left before the next clock resync, shared with the timer thread and reset to 600
     * after each sync.
     */
    private static int timeUpdate = 600;
    /**
     * Lazily creates the one shared instance; the null check runs inside a synchronized block, so
     * racing first calls build a single object.
     */
    public static ManagerBusiness getInstance(){
        synchronized (TalkBackBusiness.class){
            if(managerBusiness==null){
                managerBusiness=new ManagerBusiness();
            }
        }
        return managerBusiness;
    }
    @Override
    protected void messageDeal(Message msg) {
        // msg.obj must be a BaseCommonData, or this cast throws; dstSend is the request payload
        // used by several cases below.
        BaseCommonData data = (BaseCommonData)msg.obj;
        int code = data.getOperationCode();
        byte[] dstSend = data.getData();

        switch(code){
            case GVS_Protocol.COM_PING_ASK: // 上位机PING-设备 ,平台 PING-门口机或管理机
                LogUtil.v("manager",data.getDestIp());
                GVS_Protocol.sendPingReply(data.getSour_address(), data.getDestIp(), data.getDestPort(), dstSend);
                break;

            case GVS_Protocol.COM_CHECK_MAC_ASK:
                // The stored MAC text is colon-separated hex pairs; removing the colons lets
                // hexStr2Bytes yield one byte per pair, six for a full MAC.
                byte[] dstbuf = ChangNumUtils.hexStr2Bytes(SettingBusiness.getInstance(MyApp.mContext)
                        .readMac().replace(":", ""));

                // Only the first 2 request bytes and 6 MAC bytes are filled, and the rest stays
                // zero, so a 4-byte request gives a 10-byte reply ending in two zeros; a request
                // under 2 bytes or a MAC under 6 makes the copies throw.
                byte[] sendbuf = new byte[dstbuf.length + dstSend.length];
                //将原始数据前两个字节放入sendbuf
                System.arraycopy(data.getData(), 0, sendbuf, 0, 2);
                //本机MAC放在其后
                System.arraycopy(dstbuf, 0, sendbuf, 2, 6);
                //将整合后的内容打回去给主机
                GVS_Protocol.sendConfitReply(data.getSour_address(), data.getDestIp(), data.getDestPort(), sendbuf);
                break;

            case GVS_Protocol.COM_CHECK_FAULT_ASK:
                // Byte 0 is the device type; bytes 1 and 2 carry building and unit, or byte 1 the
                // village, matched against the stored door number below.
                byte[] destAddress = data.getDes_address();
                // 默认逻辑设备信息校验应答
                String doortype = SharedPreferencesTool.getString("doortype","OUTDOORSTATION");
                String DoorNumberDefault = SharedPreferencesTool.getString("doorNumber", "1-1-101-1");
                if (destAddress[0] == GVS_Protocol.DEV_DOORSTATION && doortype.equals("OUTDOORSTATION")) {

                    // Fields are split on '-' and parsed as hex, so 1-1-101-1 gives building 0x01
                    // and unit 0x01; a reply goes out only when both equal destAddress[1] and
                    // destAddress[2], otherwise the request is ignored.
                    String[] arrayNumber = DoorNumberDefault.split("-");
                    byte[] buildingNumber = ChangNumUtils.hexStr2Bytes(arrayNumber[0]);
                    byte[] unitNumber = ChangNumUtils.hexStr2Bytes(arrayNumber[1]);

                    if (buildingNumber[0] == destAddress[1] && unitNumber[0] == destAddress[2]) {
                        GVS_Protocol.sendCheckDefaultReply(data.getSour_address(), data.getDestIp(), data.getDestPort(),
                                data.getData());
                    }
                } else if (destAddress[0] == GVS_Protocol.DEV_PERIMETERGATE) {
                    if (doortype.equals("WALLDOORSTATION")) {
                        // 当前本地门口机类型是墙机
                        byte[] VillageNumber = ChangNumUtils.hexStr2Bytes(DoorNumberDefault);
                        // 0xFF in destAddress[1] matches every village; a different village number
                        // ends the case without a reply.
                        if (VillageNumber[0] != destAddress[1] && destAddress[1] != (byte) 0xFF) {
                            break;
                        }
                        GVS_Protocol.sendCheckDefaultReply(data.getSour_address(), data.getDestIp(), data.getDestPort(),
                                data.getData());
                    }
                }
                break;

            case GVS_Protocol.COM_TIME_REPLY:
                //获取当前系统运行状态，仅空闲时设置时间
                long globalState = GlobalStateManage.getInstance().getGlobalStateMask();
                // A nonzero mask means some state bit is set, so the received time is dropped
                // rather than changing the clock mid-operation.
                if (globalState != 0) {
                    break;
                }
                // The payload is seven BCD bytes: year within the century, month, day, weekday,
                // hour, minute, second; for example 0x23 decodes to 23.
                int year = ConvertIP.BCDToInt(dstSend[0]);
                int month = ConvertIP.BCDToInt(dstSend[1]);
                int day = ConvertIP.BCDToInt(dstSend[2]);
                // 星期字节不参与设置
                ConvertIP.BCDToInt(dstSend[3]);
                int hour = ConvertIP.BCDToInt(dstSend[4]);
                int minute = ConvertIP.BCDToInt(dstSend[5]);
                int second = ConvertIP.BCDToInt(dstSend[6]);
                TimeSettingPresenter presenter = new TimeSettingPresenter();
                presenter.setSystemTime("20"+year,month+"",day+"",hour+"",minute+"",second+"");
                break;
            case GVS_Protocol.COM_TIME_ASK: {
                // Builds the same seven-byte BCD layout from the local clock: year minus 2000,
                // Calendar.MONTH plus one because it counts from 0, and DAY_OF_WEEK where Sunday
                // is 1.
                byte[] sendTmpBuf = new byte[7];
                Calendar cal = Calendar.getInstance();
                sendTmpBuf[0] = ConvertIP.IntToBCD(cal.get(Calendar.YEAR) - 2000);
                sendTmpBuf[1] = ConvertIP.IntToBCD(cal.get(Calendar.MONTH) + 1);
                sendTmpBuf[2] = ConvertIP.IntToBCD(cal.get(Calendar.DAY_OF_MONTH));
                sendTmpBuf[3] = ConvertIP.IntToBCD(cal.get(Calendar.DAY_OF_WEEK));
                sendTmpBuf[4] = ConvertIP.IntToBCD(cal.get(Calendar.HOUR_OF_DAY));
                sendTmpBuf[5] = ConvertIP.IntToBCD(cal.get(Calendar.MINUTE));
                sendTmpBuf[6] = ConvertIP.IntToBCD(cal.get(Calendar.SECOND));
                GVS_Protocol.remoteTime(data.getSour_address(), data.getDestIp(), data.getDestPort(), sendTmpBuf);
                break;
            }
            case GVS_Protocol.COM_PING_REPLY:
                PingIp= data.getDestIp();
                break;
            case GVS_Protocol.COM_VERSION_ASK:
                String versionText = ProductBusiness.getInstance().readSoftwareVersion();
                String mcuVersion = "H-OS06_MCU_IC_"+ MCUVersionControll.getInstance().readMcu();
                String systemVersion = VersionUtils.getSystemVersion();
                try {
                    LogUtil.v("manager","version:"+versionText+"===mcuversion:"+mcuVersion+"===systemversion:"+systemVersion);
                    // Each version string gets a fixed 50-byte field, truncated if longer and
                    // zero-padded if shorter, so the payload is always 150 bytes: software, MCU,
                    // system.
                    byte[] newBuf = new byte[50];
                    byte[] newBuf2 = new byte[50];
                    byte[] newBuf3 = new byte[50];

                    byte[] buf = ChangNumUtils.hexStr2Bytes(ChangNumUtils.strToUnicode((versionText)));
                    byte[] buf2 = ChangNumUtils.hexStr2Bytes(ChangNumUtils.strToUnicode((mcuVersion)));
                    byte[] buf3 = ChangNumUtils.hexStr2Bytes((ChangNumUtils.strToUnicode(systemVersion)));

                    System.arraycopy(buf, 0, newBuf, 0, Math.min(buf.length, newBuf.length));
                    System.arraycopy(buf2, 0, newBuf2, 0, Math.min(buf2.length, newBuf2.length));
                    System.arraycopy(buf3, 0, newBuf3, 0, Math.min(buf3.length, newBuf3.length));

                    byte[] sendTmpBuf2 = new byte[newBuf.length + newBuf2.length + newBuf3.length];

                    System.arraycopy(newBuf, 0, sendTmpBuf2, 0, newBuf.length);
                    System.arraycopy(newBuf2, 0, sendTmpBuf2, newBuf.length,newBuf2.length);
                    System.arraycopy(newBuf3, 0, sendTmpBuf2, newBuf.length + newBuf2.length,newBuf3.length);
                    GVS_Protocol.checkVersionReply(data.getSour_address(), data.getDestIp(), data.getDestPort(), sendTmpBuf2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    private static Thread mSystemTimer = null;

    // 每隔600秒同步一次系统时间
    public static void getSystemTime(){
        if(mSystemTimer==null){
            mSystemTimer = new Thread() {
                @Override
                public void run() {
                    while(true) {
                        // One tick per pass; starting from 600, the sync runs on the 601st pass,
                        // about ten minutes after start.
                        if(timeUpdate>0){
                            timeUpdate--;
                        }else{
                            LogUtil.d("ManagerBusiness",timeUpdate+"倒计时剩余");
                            // With a login session id, the time comes from TimeSync and is applied
                            // from its callback's timestamp; otherwise a time request goes out
                            // over the GVS protocol.
                            if(StringUtil.isNotEmpty(LoginResultBean.getInstance().getSessionId())){
                                TimeSync.getInstance().sync(true, new ITimeSyncCallBack() {
                                    @Override
                                    public void onTimeSyncCallBack(boolean state, String timestamp) {
                                        TimeSettingPresenter presenter = new TimeSettingPresenter();
                                        presenter.setSystemTime(timestamp);
                                    }
                                });
                            }else{
                                GVS_Protocol.synchronizationTime();
                            }
                            // The countdown restarts at once, without waiting for the sync
                            // callback.
                            timeUpdate = 600;
                        }
                        try {
                            // The one-second sleep is what makes timeUpdate count seconds; an
                            // interrupt is printed and the loop continues.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            mSystemTimer.start();
        }
    }
}
