/*
 * Runs the app's start-up sequence once on the IntentService worker: it takes a wake lock, starts
 * the MCU driver and device encryption, then waits for the encryption callback. A failed
 * encryption is retried a bounded number of times. After that, a system patch is handled, or the
 * device reboots, or secondInit brings up audio, video, face, cloud, network, update and MCU parts
 * and stores many of them in fields of MyApp. A 30-second timer started at the head of secondInit
 * reports a timeout unless it is stopped at the end. The outcome reaches the rest of the app as a
 * CUSTOM_APP_INIT_FINISH_EVENT sent through EventManage.
 */
package com.rensanex.h.os06;

import android.app.IntentService;
import android.content.Intent;

import com.rensanex.general.MyPowerManager.WakeLockSet;
import com.rensanex.general.audio.AudioConfig;
import com.rensanex.general.audio.AudioServer;
import com.rensanex.general.audio.Speechenhancement;
import com.rensanex.general.card.CardManager;
import com.rensanex.general.face_recognition.FaceServer;
import com.rensanex.general.face_recognition.modules.super_eyes.BrivonoFaceModule;
import com.rensanex.general.fm1188.FM1188;
import com.rensanex.general.fm1188.FM_Debug;
import com.rensanex.general.fm1188.VirtualAudioDevice;
import com.rensanex.general.ftp.FTPServlet;
import com.rensanex.general.network.NetWorkTools;
import com.rensanex.general.network.NetworkManage;
import com.rensanex.general.super_server.SuperServer;
import com.rensanex.general.toolutil.CrashLogUtil;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.MD5Util;
import com.rensanex.general.toolutil.SaveLogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.transfer.HttpManager;
import com.rensanex.general.udp.UDPService;
import com.rensanex.general.update.UpdateDevInfo;
import com.rensanex.general.update.UpdateManage;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.general.utils.LogCollection;
import com.rensanex.general.utils.VersionUtils;
import com.rensanex.general.video.VideoServer;
import com.rensanex.h.os06.activity.FaceRegisteringActivity;
import com.rensanex.h.os06.activity.FaceUnlockActivity;
import com.rensanex.h.os06.business.UDPDataAnalyzer;
import com.rensanex.h.os06.business.cloud.server.CloudServeBussiniss;
import com.rensanex.h.os06.business.cloud.talkback.CloudTalkBackBusiness;
import com.rensanex.h.os06.business.cloud.transmission.modules.YZXCloudModule;
import com.rensanex.h.os06.business.dev_control.DevControlBusiness;
import com.rensanex.h.os06.business.deviceinfo.DeviceInfoManage;
import com.rensanex.h.os06.business.event_manage.EventBean;
import com.rensanex.h.os06.business.event_manage.EventManage;
import com.rensanex.h.os06.business.manager.ManagerBusiness;
import com.rensanex.h.os06.business.mcu.MCUDriver;
import com.rensanex.h.os06.business.mcu.audio_control.MCUAudioControl;
import com.rensanex.h.os06.business.mcu.audio_control.PowerAmplifierSwitch;
import com.rensanex.h.os06.business.mcu.door.DoorControl;
import com.rensanex.h.os06.business.mcu.encrypt.DevEncrypt;
import com.rensanex.h.os06.business.mcu.mcu_version.MCUVersionControll;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;
import com.rensanex.h.os06.business.mcu.reboot.RebootControl;
import com.rensanex.h.os06.business.mcu.watchdog.WatchdogSwitch;
import com.rensanex.h.os06.business.mcu.watchdog.WatdogControll;
import com.rensanex.h.os06.business.media.AudioControl;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.mqtt.MqttBusiness;
import com.rensanex.h.os06.business.product.ProductBusiness;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.business.system_config.SystemConfigBussiness;
import com.rensanex.h.os06.business.update.UpdateBusiness;
import com.rensanex.h.os06.business.video.VideoControl;
import com.rensanex.h.os06.presenter.TimeSettingPresenter;
import com.rensanex.h.os06.time.ITimeSyncCallBack;
import com.rensanex.h.os06.time.TimeSync;
import com.rensanex.www.systemservera.AssistiveTouchHelper;
import com.rensanex.www.systemservera.SystemConfigHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Timer;
import java.util.TimerTask;

/**
 * As an IntentService, onHandleIntent runs on one worker thread and later intents queue behind it;
 * the startInit flag then makes every call after the first return at once.
 */
public class InitService extends IntentService {
    private final String TAG = InitService.class.getSimpleName();
    private boolean firstInitDoneFlag = false;
    /**
     * Last result reported by the encryption callback, so after retries it reflects the final
     * attempt; secondInit is reached only when it is true.
     */
    private boolean firstInitResult = false;
    /**
     * Non-null only while the 30-second timeout is pending; set by startTimer and cleared by
     * stopTimer or by the timer task itself.
     */
    private Timer initTimer = null;
    /**
     * Set on the first onHandleIntent call and never cleared in this class, so init runs once per
     * service instance.
     */
    private boolean startInit = false;
    /**
     * Counts false encryption results; compared with 5 to bound the retries.
     */
    private int devEncryptCount = 0;

    public static final String BROADCAST_INIT_OK = "com.rensanex.outdoorstation.BROADCAST_INIT_OK";

    public InitService() {
        super(InitService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "InitService onCreate! ");
    }

    /**
     * Codes sent from this class: 0 success, 1 init timeout, 2 reseting flag not 0 at the end of
     * secondInit, 5 patch needed, 6 updatePatch returned true; arg3 holds the success flag and
     * arg1 the code.
     */
    public void postAppInitFinishEvent(boolean isSuccess, int errCode) {
        EventBean eventBean = new EventBean("CUSTOM_APP_INIT_FINISH_EVENT");
        eventBean.arg3 = isSuccess;
        eventBean.arg1 = errCode;
        EventManage.getInstance().sendEvent(eventBean);
    }

    public static final String BROADCAST_ENCRYPT_ERRO = "com.rensanex.outdoorstation.BROADCAST_ENCRYPT_ERRO";

    private void sendEncryptErroBroadcast() {
        Intent  encryptErroIntent = new Intent(BROADCAST_ENCRYPT_ERRO);
        sendBroadcast(encryptErroIntent);
    }

    /**
     * Start time in milliseconds, taken in onHandleIntent and used to log how long init took.
     */
    private long tick;

    /**
     * Schedules a single timeout 30 000 ms ahead; the null check stops a second call from creating
     * another Timer while one is pending.
     */
    private void startTimer() {
        if (initTimer == null) {
            initTimer = new Timer();
            initTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread. If secondInit has not reached stopTimer
                    // within 30 s, failure code 1 is posted, and secondInit can still post its own
                    // result later.
                    LogUtil.e(TAG, "app init timeout...");
                    postAppInitFinishEvent(false, 1);
                    // Cancels and drops the timer so that a later startTimer can schedule a new
                    // one.
                    if (initTimer != null) {
                        initTimer.cancel();
                        initTimer = null;
                    }
                }
            }, 1000 * 30);
        }
    }

    /**
     * Cancelling before the 30 s have passed keeps the timeout task from posting code 1.
     */
    private void stopTimer() {
        if (initTimer != null) {
            initTimer.cancel();
            initTimer = null;
        }
    }

    /**
     * Returns true only when SettingBusiness reports a reseting flag of 0; any other value makes
     * secondInit post code 2.
     */
    private boolean checkResetingFlag() {
        if (SettingBusiness.getResetingFlag() == 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Repeat intents return here, so encryption is started and its callback registered only
        // once.
        if (startInit) {
            return;
        }
        startInit = true;
        tick = System.currentTimeMillis();
        LogUtil.d(TAG, "app init start-->" + tick);
        WakeLockSet.getInstance(MyApp.mContext).acquireWakeLock();
        MCUDriver.getInstance();

        // Encryption is started before its callback is set; all further init happens inside
        // devEncryptResultDeal.
        DevEncrypt.getInstance().startEncrypt();
        DevEncrypt.setDevEncryptCallBack(new DevEncrypt.IDevEncryptCallBack() {

            @Override
            public void devEncryptResultDeal(boolean result) {
                // Each false result adds one. With the check below, failures 1 to 5 start another
                // attempt and the sixth falls through, so at most six attempts are made.
                if (!result)
                    devEncryptCount++;
                firstInitResult = result;

                LogUtil.d(TAG, "devEncryptResultDeal: " + firstInitResult);
                // 加密失败时最多重试5次
                if (!result && devEncryptCount <= 5) {
                    DevEncrypt.getInstance().
                            startEncrypt();
                    return;
                }
                // A needed patch takes priority: code 5 is posted first, then code 6 if
                // updatePatch returns true, and neither secondInit nor a reboot happens on this
                // path.
                if (SystemConfigHelper.getInstance(MyApp.getAppContext()).needUpdatePatch()) {
                    postAppInitFinishEvent(false, 5);
                    if (SystemConfigHelper.getInstance(MyApp.getAppContext()).updatePatch()) {
                        postAppInitFinishEvent(false, 6);
                    }
                } else {
                    // Runs only when no patch is needed. A false from it, or a final encryption
                    // failure such as the sixth false in a row, leads to a reboot instead of
                    // secondInit.
                    boolean result1 = SystemConfigHelper.getInstance(MyApp.getAppContext()).init();

                    if (!firstInitResult || !result1) {
                        RebootControl.getInstance().reboot();
                    } else {
                        secondInit();
                    }
                    // Logged on both the reboot and secondInit branches, measured from tick.
                    LogUtil.d(TAG, "app init done,cost "
                            + (System.currentTimeMillis() - tick) + "ms");
                }
            }
        });
    }

    private void secondInit() {
        LogUtil.d(TAG, "start app second init...");

        // Started first so that any later step stuck for 30 s still yields a code 1 event.
        startTimer();
        MCUAudioControl.getInstance().powerAmplifier(PowerAmplifierSwitch.CLOSE);   //关闭功放
        // Watchdog time and feed delay are set before the watchdog is switched on.
        WatdogControll.getInstance().setWatchdogTime((byte) 30);
        WatdogControll.getInstance().setFeedDogDelayTime(3000);
        WatdogControll.getInstance().swichtWatchdog(WatchdogSwitch.OPEN);
        // UNI-loader初始化
        ImageLoaderConfiguration config = ImageLoaderConfiguration
                .createDefault(this);
        // Universal Image Loader must be given a configuration through init before images are
        // loaded with it.
        ImageLoader.getInstance().init(config);

        AssistiveTouchHelper.getInstance().init(MyApp.getAppContext());

        // 初始化设备信息初始化
        DeviceInfoManage.getInstance().init(MyApp.getAppContext());

        SuperServer.getInstance();

        //获取SettingBusiness
        MyApp.settingBusiness = SettingBusiness.getInstance(MyApp.getAppContext());

        //***************** 日志log 相关初始化******************//
        LogCollection.enableSystemLogCollecter(true);
        LogCollection.enableKernelLogCollecter(true);

        //*****************初始化UDP服务************************//
        MyApp.udpService = UDPService.getInstance();

        //*****************初始化FM1188音频模块********************//
        AudioConfig.getInstance();
        FM_Debug.getInstance();
        MyApp.audioControl = new AudioControl();
        AudioServer.getInstance().setiAudioControl(MyApp.audioControl);
        Speechenhancement enhancement = new Speechenhancement();
        // Sample rate 8000 is passed to start. A result of 0 selects the software enhancement
        // path, and any other value falls back to creating the FM1188 instance.
        int res = enhancement.start(8000);
        LogUtil.e(TAG, "audio init:" + res);
        if (0 == res) {
            // On success the enhancement backs a virtual audio device and AudioServer's echo
            // cancellation, and is then stopped here.
            FM_Debug.getInstance().installAudioDevice(VirtualAudioDevice.getInstance(enhancement));
            AudioServer.getInstance().setiEchoCancellation(enhancement);
            enhancement.stop();
        } else {
            FM1188.getInstance();
        }

        MediaBusiness.mediaBusinessPreInit();

        //****************** 初始化视频模块 ***********************//
        MyApp.videoControl = new VideoControl();
        // VideoControl is set on VideoServer before the brightness, angle and monitor settings
        // below.
        VideoServer.getInstance().setiVideoControl(MyApp.videoControl);

        //***************  初始化环境光阈值 *************//
        String lightThreshold = SharedPreferencesTool.getString("lightthresholdset", "1");
        // The threshold is stored as text with default "1"; Integer.parseInt throws
        // NumberFormatException if the stored text is not a whole number.
        VideoServer.getInstance().setVideoBrightnessRef(Integer.parseInt(lightThreshold));
        VideoServer.getInstance().setVideoAngle(0);
        VideoServer.getInstance().setUseInternalBrightness(false);
        VideoServer.getInstance().startVideoMonitor();

        //*****************读取协议公共头***********************//
        String publicHead = SettingBusiness.getInstance(this).readSettingItem("PUBLIC_HEAD");

        // An empty setting keeps the protocol's current public head. A non-empty hex string is
        // applied only when it decodes to exactly GVS_Protocol.publicHead.length bytes; otherwise
        // it is logged and ignored.
        if (!publicHead.equals("")) {
            byte[] head = ChangNumUtils.hexStr2Bytes(publicHead);
            if (head == null || head.length != GVS_Protocol.publicHead.length) {
                LogUtil.e(TAG, "wrong head...");
            } else {
                GVS_Protocol.setPublicHead(head);
            }
        }

        LogUtil.i(TAG, "face init:");
        //*****************实例化人脸库接口类********************//
        MyApp.faceModule = new BrivonoFaceModule();
        // The face module is installed into FaceServer before liveness, threshold and activity
        // classes are set.
        MyApp.faceServer = FaceServer.getInstance();
        MyApp.faceServer.installFaceModule(MyApp.faceModule);

        // Both values are read through MyApp.settingBusiness, which was set earlier in this
        // method, and must parse as integers. Non-numeric text throws before stopTimer, leaving
        // only the timeout to post code 1.
        int livingdetection=Integer.parseInt(MyApp.settingBusiness.readSettingItem("livingdetection"));
        int thresholdset=Integer.parseInt(MyApp.settingBusiness.readSettingItem("thresholdset"));
        LogUtil.i(TAG,"活体开关："+livingdetection);
        MyApp.faceServer.enableAntiSpoofing(livingdetection);
        MyApp.faceServer.setReconigtionThredshold(thresholdset);
        MyApp.faceServer.setFaceActivity(FaceRegisteringActivity.class, FaceUnlockActivity.class);

        //实例化产品设置类
        MyApp.productBusiness = ProductBusiness.getInstance();

        //软件升级所需的设备信息
        UpdateDevInfo devInfo = new UpdateDevInfo();
        devInfo.setDevModel(MyApp.getSettingBusiness().readSettingItem("deviceModel"));
        devInfo.setHardwareVersion(MyApp.getSettingBusiness().readSettingItem("hardwareversion"));
        devInfo.setMcuVersion(MCUVersionControll.getInstance().readMcu());
        devInfo.setSecCode(MyApp.getSettingBusiness().readSettingItem("customerCode"));
        // The software version is the fixed model string joined to the local version name with an
        // underscore.
        devInfo.setSoftwareVersion("VIIP-PE7T" + "_" + VersionUtils.getLocalVersionName(MyApp.getAppContext()));
        devInfo.setMac(MyApp.getSettingBusiness().readSettingItem("mac"));
        devInfo.setIp(MyApp.getSettingBusiness().readSettingItem("ip"));
        devInfo.setMask(MyApp.getSettingBusiness().readSettingItem("marks"));
        devInfo.setGateWay(MyApp.getSettingBusiness().readSettingItem("gateWay"));
        // The address is the door number with "-0" appended, e.g. "12" gives "12-0"; doortype
        // OUTDOORSTATION selects the door-station device type, and any other value selects the
        // perimeter-gate type.
        String devAddr = MyApp.getSettingBusiness().readSettingItem("doorNumber") + "-0";
        if (MyApp.getSettingBusiness().readSettingItem("doortype").equals("OUTDOORSTATION")) {
            devInfo.setAddr(GVS_Protocol.strToAddr(GVS_Protocol.DEV_DOORSTATION, devAddr));
        } else {
            devInfo.setAddr(GVS_Protocol.strToAddr(GVS_Protocol.DEV_PERIMETERGATE, devAddr));
        }
        // Device info is set on UpdateManage before UpdateBusiness is created.
        UpdateManage.getInstance().setDevInfoBean(devInfo);
        MyApp.updateBusiness = new UpdateBusiness(MyApp.getAppContext());

        CrashLogUtil.getInstance(MyApp.getAppContext());
        //启动日志服务
        SaveLogUtil.getInstance();
        HttpManager.getInstance();

        // 云服务初始化
        MyApp.mCloudModule = new YZXCloudModule(MyApp.getAppContext());
        // The cloud module is handed to the talk-back business before UDP analysis and cloud login
        // start.
        CloudTalkBackBusiness.getInstance().setiCloudInterface(MyApp.mCloudModule);

        // Starts UDP data analysis, then the ID card serial reader with this service as context.
        startUDPDataAnalyzerService();

        //云服务登陆
        String mac = MyApp.getSettingBusiness().readSettingItem("mac");
        // Colons are removed, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; that string and its
        // MD5 are the login pair, while NetworkManage below gets the mac as stored, with colons.
        mac = mac.replace(":", "");
        String index = MD5Util.getMD5(mac);
        CloudServeBussiniss.getInstance().login(mac, index);
        NetworkManage.getInstance().setNetwork(MyApp.getSettingBusiness().readSettingItem("mac"), MyApp.getSettingBusiness().readSettingItem("ip"));

        String motionLevel = SettingBusiness.getInstance(this).readSettingItem("MOTIONLEVEL");
        // Levels 0 to 4 send 99, 70, 30, 10 and 1 to the MCU, so a higher level sends a smaller
        // value. Any other integer sends nothing, and non-numeric text throws.
        switch (Integer.parseInt(motionLevel)) {
            case 0:
                MCU_Protocol.sendMotionLevelAsk((byte) 99);
                break;
            case 1:
                MCU_Protocol.sendMotionLevelAsk((byte) 70);
                break;
            case 2:
                MCU_Protocol.sendMotionLevelAsk((byte) 30);
                break;
            case 3:
                MCU_Protocol.sendMotionLevelAsk((byte) 10);
                break;
            case 4:
                MCU_Protocol.sendMotionLevelAsk((byte) 1);
                break;
            default:
                break;
        }

        // 后台线程等待网络可用后启动FTP服务
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checks every 2 ms until getCurrentNetWorkType returns a value other than 0, then
                // starts the FTP server once; this runs on its own thread, so secondInit does not
                // wait for it.
                while (NetWorkTools.getCurrentNetWorkType(MyApp.getAppContext()) == 0) {
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        // An interrupt only prints the stack trace; the loop keeps polling.
                        e.printStackTrace();
                    }
                }
                FTPServlet.getInstance().start();
            }
        }).start();

        WakeLockSet.getInstance(MyApp.mContext).acquireWakeLock();
        //同步时间
        ManagerBusiness.getSystemTime();
        // The callback passes the date to TimeSettingPresenter whatever the success flag is.
        TimeSync.getInstance().sync(true, new ITimeSyncCallBack() {
            @Override
            public void onTimeSyncCallBack(boolean success, String date) {
                new TimeSettingPresenter().setSystemTime(date);
            }
        });

        MqttBusiness.getInstance();                 //mqtt业务初始化

        DevControlBusiness.getInstance();

        //获取当前主控复位次数，加一后存回
        int repeatCount = SharedPreferencesTool.getInt("RESETCOUNT", 0);
        // RESETCOUNT grows by one on each run that reaches this point, starting from 0 when unset,
        // so the first run stores 1.
        repeatCount++;
        SharedPreferencesTool.putInt("RESETCOUNT", repeatCount);

        // The timer is stopped before the result is posted, so a run that gets here within 30 s
        // posts exactly one finish event.
        stopTimer();
        if (!checkResetingFlag()) {
            postAppInitFinishEvent(false, 2);
        } else {
            postAppInitFinishEvent(true, 0);
        }
        // Door indexes 0 and 1 are both closed after the finish event is posted.
        DoorControl.getInstance().closeDoor(0);
        DoorControl.getInstance().closeDoor(1);

        SystemConfigBussiness.getInstance();
        // The MCU version is requested last; devInfo above already took whatever readMcu returned
        // at that earlier point.
        MCUVersionControll.getInstance().requestReadMcuVersion();
    }



    private void startUDPDataAnalyzerService() {
        UDPDataAnalyzer.getInstance().start();
        CardManager.receiveCardMess(this);   //启动ID卡读写串口
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "InitService exit! ");
    }
}
