/*
 * Connects the device to a cloud audio/video SDK: it logs in with a license string, passes text
 * messages both ways, answers incoming video calls on its own and hangs them up on request. The
 * int field connectState is the shared state machine: 1001 idle, 1003 login requested, 2000 logged
 * in with no call, 2001 call ringing, 2002 call connected, 2005 hang-up pending. SDK callbacks
 * move the state forward, and connect and disconnect check it before they act. Connect-state
 * listeners get the same codes, plus 2003 when a connect is refused. Two Timers run fill-light
 * polling and a hang-up watchdog.
 */
package com.rensanex.h.os06.business.cloud.transmission.modules;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.LinearLayout;

import com.rensanex.general.face_recognition.FaceServer;
import com.rensanex.general.hardware.HardwareSetConfig;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.video.VideoServer;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.business.cloud.transmission.ICloudDataListener;
import com.rensanex.h.os06.business.cloud.transmission.IConnectStateListener;
import com.rensanex.h.os06.business.event_manage.EventBean;
import com.rensanex.h.os06.business.event_manage.EventManage;
import com.rensanex.h.os06.business.mcu.fill_light.FillLightControl;
import com.rensanex.h.os06.business.video.VideoControl;
import com.yzx.api.RotateType;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSCameraType;
import com.yzx.api.UCSFrameType;
import com.yzx.api.UCSService;
import com.yzx.listenerInterface.CallStateListener;
import com.yzx.listenerInterface.ConnectionListener;
import com.yzxtcp.UCSManager;
import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.ILoginListener;
import com.yzxtcp.listener.OnRecvTransUCSListener;
import com.yzxtcp.listener.OnSendTransRequestListener;
import com.yzxtcp.tools.tcp.packet.common.UCSTransStock;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 云之讯SDK，实现音视频连接
 */

public class YZXCloudModule extends OnRecvTransUCSListener implements ICloudInterface, ILoginListener, ConnectionListener, CallStateListener {
    private static String TOKEN = "YOUR_YZX_TOKEN";
    private static String TAG = YZXCloudModule.class.getSimpleName();
    private AudioManager mAudioManager;
    /**
     * Holds the SOUND_EFFECTS_ENABLED value read in connect; 1 means system key sounds were on
     * before the call.
     */
    private int sound;
    private Context mContext;
    private List<ICloudDataListener> mCloudDataListener;//透传数据监听回调接口列表
    private List<IConnectStateListener> mAVideoConnectStateListener;//音视频连接监听回调接口列表

    /**
     * Written from SDK callbacks, the main-thread handler and timer threads; the codes are listed
     * in the file overview.
     */
    private int connectState = 1001;//代表初始状态
    private Handler handler;

    /**
     * Non-null only while brightness polling is active; it is set back to null when the light
     * opens or polling is stopped.
     */
    private Timer fillLightTimer = null;
    /**
     * Compared in login so that a repeat login with the same license does not reconnect.
     */
    private String YZX_LICIENCT;//当前登录使用的云之讯license
    private Object imLock;
    /**
     * Watchdog started by disconnect; at most one is pending, because any earlier one is cancelled
     * first.
     */
    private Timer checkExceptionTimer = null;

    /**
     * The listener lists are created before init registers this object with the SDK, because the
     * callbacks iterate them. The handler is bound to the main looper so that connect runs on the
     * main thread.
     */
    public YZXCloudModule(Context context) {
        mCloudDataListener = new ArrayList<>();
        mAVideoConnectStateListener = new ArrayList<>();
        YZX_LICIENCT = "";
        handler = new Handler(Looper.getMainLooper());
        imLock = new Object();
        mContext = context;

        init();
    }

    /**
     * 登录
     *
     * @param username
     * @param pwd
     */
    @Override
    public void login(String username, String pwd) {
        LogUtil.i(TAG, "正在登录云之讯服务器...--->lic:" + username);

        // Example: in state 1001 any license connects; in state 2000 with the same license nothing
        // happens; a different license reconnects. A null username throws NullPointerException
        // here.
        if (connectState == 1001 || !username.equals(YZX_LICIENCT)) {
            // Setting 1003 before the SDK call means a repeat login with the same license during
            // the attempt is skipped.
            connectState = 1003;
            YZX_LICIENCT = username;
            UCSManager.connect(username, this);
        }
    }

    /**
     * 注销
     */
    @Override
    public void logout() {
        // Makes no SDK call; it only resets the state, so the next login connects again even with
        // the same license.
        connectState = 1001;
    }

    /**
     * 发送透传消息，发送失败时记录日志
     *
     * @param commandID
     * @param data
     */
    @Override
    public void sendCloudData(String commandID, final String data) {
        // The data string is handed to the SDK through onTranslate. Failures are only logged and
        // success is ignored, so callers get no result.
        UCSManager.sendTransData(commandID, new UCSTransStock() {
            @Override
            public String onTranslate() {
                return data;
            }
        }, new OnSendTransRequestListener() {
            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "send data error..." + s);
            }

            @Override
            public void onSuccess(String s, String s1) {

            }
        });
    }

    /**
     * 连接
     */
    @Override
    public void connect(String callID) {
        LogUtil.d(TAG, "uscall connect...");
        // Only a ringing call (2001) is answered. In any other state the listeners get 2003 and
        // the method returns with the state unchanged.
        if (connectState != 2001) {
            //通知音视频识别状态
            if (mAVideoConnectStateListener != null && mAVideoConnectStateListener.size() > 0) {
                for (IConnectStateListener listener : mAVideoConnectStateListener) {
                    listener.callbackAVideoConnectState(2003);
                }
            }
            return;
        } else {
            //判断是否需要打开补光灯
            triggleFillLight();
            VideoServer.getInstance().setVideoAngle(1);
            // 设置为扬声器播放
            UCSCall.setSpeakerphone(MyApp.getAppContext(), true);
            // 把麦克风静音设置为false
            UCSCall.setMicMute(false);
            // 关闭呼叫提示
            UCSCall.stopRinging(MyApp.getAppContext());
            // 接受视频邀请
            UCSCall.answer("");
            LogUtil.d(TAG, "uscall answer...");
            // 有多个摄像头时使用1号摄像头，否则使用0号
            if (UCSCall.getCameraNum() > 1) {
                UCSCall.switchCameraDevice(1, RotateType.RETATE_0);
            } else {
                UCSCall.switchCameraDevice(0, RotateType.RETATE_0);
            }
            // 刷新本地和远程画面
            UCSCall.refreshCamera(UCSCameraType.ALL, UCSFrameType.ORIGINAL);
        }

        // 屏蔽系统按键音
        try {
            // If key sounds are on, they are turned off and their effects unloaded for the call.
            // If the setting is missing, disconnect runs; with the state still 2001 it skips the
            // hang-up branch and only resets the angle and fill light.
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            sound = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED);
            if (sound == 1) {//当前系统按键音是开启的
                Settings.System.putInt(mContext.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
                mAudioManager.unloadSoundEffects();
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            disconnect();
        }

        // Reached after answering, whether or not the sound setting was found.
        connectState = 2002;//音视频连接建立
        //通知音视频识别状态
        if (mAVideoConnectStateListener != null && mAVideoConnectStateListener.size() > 0) {
            for (IConnectStateListener listener : mAVideoConnectStateListener) {
                listener.callbackAVideoConnectState(2002);
            }
        }
    }

    /**
     * 结束音频、视频
     */
    @Override
    public void disconnect() {
        // The video angle goes back to 0, undoing the 1 set when the call was answered.
        LogUtil.i(TAG, "主动断开音视频,进入等待断开状态...");
        VideoServer.getInstance().setVideoAngle(0);
        //关闭补光灯
        if (FaceServer.getInstance().getFaceState() != 2) {//非人脸识别中才关闭补光灯
            stopFillLight(true);
        } else {
            stopFillLight(false);//只停止定时器，不关闭补光灯
        }
        // Only a connected call is hung up. 2005 marks the wait for onHangUp, which sets 2000.
        if (connectState == 2002) {
            connectState = 2005;//代表进入等待断开状态
            UCSCall.hangUp("");

            //设置断开连接等待超时时间，超时仍未断开则上报设备异常
            if (checkExceptionTimer != null) {
                checkExceptionTimer.cancel();
                checkExceptionTimer = null;
            }
            checkExceptionTimer = new Timer();
            checkExceptionTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // After 7000 ms, if onHangUp has not moved the state off 2005, the light is
                    // forced off and a DEVICE_ERROR event is sent.
                    if (connectState == 2005) {
                        stopFillLight(true);
                        EventBean bean = new EventBean("DEVICE_ERROR");
                        EventManage.getInstance().sendEvent(bean);
                    }
                }
            }, 7000);
        }
    }

    /**
     * 添加音视频连接状态监听接口（UI初始化接口）
     *
     * @param listener
     */
    @Override
    public void addConnectStateListener(IConnectStateListener listener) {
        // Listeners are never removed; adding one twice makes it receive every code twice.
        mAVideoConnectStateListener.add(listener);
    }

    /**
     * 添加透传消息监听接口。
     *
     * @param listener
     */
    @Override
    public void addCloudDataListener(ICloudDataListener listener) {
        // Each listener added here receives every incoming message in onRecvTranslate.
        mCloudDataListener.add(listener);
    }

    /**
     * 登录结果回调
     */
    @Override
    public void onLogin(UcsReason ucsReason) {
        // Reason 300107 counts as success, but this only logs; the state moves to 2000 in
        // onConnectionSuccessful.
        if (ucsReason.getReason() == 300107) {
            LogUtil.i(TAG, "登陆成功...");
        } else {
            LogUtil.i(TAG, "登陆失败...---->reason:" + ucsReason.getMsg() + "---->failStr:" + ucsReason.getReason());
        }
    }

    /**
     * SDK初始化
     */
    private void init() {
        // 初始化SDK服务
        UCSService.init(MyApp.getAppContext(), true);
        //设定即将显示远程视频的和显示本地视频的Layout控件
        LinearLayout localSurfaceLayout = new LinearLayout(MyApp.getAppContext());
        // Both layouts are created in code and not attached to any view hierarchy here.
        LinearLayout remoteSurfaceLayout = new LinearLayout(MyApp.getAppContext());
        UCSCall.initCameraConfig(MyApp.getAppContext(), localSurfaceLayout,
                remoteSurfaceLayout);
        UCSCall.setCameraPreViewStatu(MyApp.getAppContext(), false);// 设置摄像头不可用,但可以显示远程画面。
        UCSCall.setExtAudioTransEnable(MyApp.getAppContext(), false);
        // 自定义数据
        UCSManager.setTransAckData("2016-06-24 13:44:42: TRACE_CALL_BACK:  summary:TraceLog   detail:CALL_LOG:CALLID:67894056190787oJnYa2016-06-24 13:44:42: TRACE_CALL_BACK:  summary:TraceLog   detail:CALL_LOG:CALLID:67894056190787oJnYa2016-06-24 13:44:42: TRACE_CALL_BACK:  summary:TraceLog   detail:CALL_LOG:CALLID:67894056190787oJnYa2016-06-24 13:44:42: TRACE_CALL_BACK:  summary:TraceLog   detail:CALL_LOG:CALLID:67894056190787oJnYa2016-06-24 13:44:42: TRACE_CALL_BACK:  summary:TraceLog   detail:CALL_LOG:CALLID:67894056190787oJnYa");

        // 设置透传数据接收、SDK登录成功、断开连接事件回调
        UCSManager.setOnRecvTransUCSListener(this);
        // Registers this object for connection events; the line below it registers it for
        // call-state events.
        UCSService.addConnectionListener(this);

        // 设置音视频连接监听事件回调
        UCSCall.addCallStateListener(this);

    }

    /**
     * 连接服务器成功，参考ConnectionListener
     */
    @Override
    public void onConnectionSuccessful() {
        LogUtil.i(TAG, "登录SDK成功...");

        // Video quality is set once after each successful login, before any call is answered.
        UCSCall.set720pEnable(false);
        UCSCall.setVideoBitrate(400, 800, 500);

        // From 2000, login with the same license does nothing, and onIncomingCall can move the
        // state to 2001.
        connectState = 2000;//登陆云之讯成功
    }

    /**
     * 连接服务器失败，参考ConnectionListener
     */
    @Override
    public void onConnectionFailed(UcsReason ucsReason) {
        LogUtil.i(TAG, "连接已经断开...");
        // 此处断开连接登出服务。不再自动连接
        UCSManager.disconnect();
        connectState = 1001;
        EventBean bean = new EventBean("CUSTOM_YZX_DISCONNECT_EVENT");//用于复原状态
        EventManage.getInstance().sendEvent(bean);

    }

    /**
     * 收到音视频呼叫，通知监听者后在主线程接通
     *
     * @param callID
     * @param s1
     * @param s2
     */
    @Override
    public void onIncomingCall(final String callID, String s1, String s2, String s3, String s4) {
        LogUtil.i(TAG, "有音视频连接请求...");
        // Set before the post below, so that connect sees 2001 when it runs.
        connectState = 2001;//已收到呼叫指令
        //通知音视频识别状态
        if (mAVideoConnectStateListener != null && mAVideoConnectStateListener.size() > 0) {
            for (IConnectStateListener listener : mAVideoConnectStateListener) {
                listener.callbackAVideoConnectState(2001);
            }
        }

        // Posted to the main looper; connect runs later on the main thread, not inside this SDK
        // callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                connect(callID);
            }
        });
    }

    /**
     * 断开连接,参考CallStateListener
     *
     * @param callID
     * @param ucsReason
     */
    @Override
    public void onHangUp(String callID, UcsReason ucsReason) {
        LogUtil.i(TAG, "音视频链接已经断开...");
        // Returning to 2000 ends a pending 2005 wait, so the watchdog's check fails and no
        // DEVICE_ERROR is sent.
        connectState = 2000;
        //通知音视频识别状态
        if (mAVideoConnectStateListener != null && mAVideoConnectStateListener.size() > 0) {
            for (IConnectStateListener listener : mAVideoConnectStateListener) {
                listener.callbackAVideoConnectState(2000);
            }
        }
    }

    @Override
    public void onNetWorkState(int i, String s) {

    }

    @Override
    public void onDialFailed(String s, UcsReason ucsReason) {

    }

    @Override
    public void onRemoteCameraMode(UCSCameraType ucsCameraType) {

    }

    @Override
    public void onConnecting(String s) {
        LogUtil.i(TAG, "建立连接中...");
    }

    @Override
    public void onAlerting(String s) {
        // Redraws only the local camera view, with the original frame type.
        UCSCall.refreshCamera(UCSCameraType.LOCALCAMERA, UCSFrameType.ORIGINAL);
    }

    @Override
    public void onAnswer(String s) {

    }

    @Override
    public void onCameraCapture(String callID) {
        LogUtil.i(TAG, "the video is connect success...");
    }

    @Override
    public void onDTMF(int i) {

    }

    /**
     * 接收数据回调通知
     *
     * @param data
     */
    @Override
    public void onRecvTranslate(final String callID, String data, String s2, String s3) {
        LogUtil.i(TAG, "收到透传数据........................................" + callID);
        // Every registered listener gets the message body; callID is only logged and the last two
        // arguments are ignored.
        if (mCloudDataListener != null && mCloudDataListener.size() > 0) {
            for (ICloudDataListener listener : mCloudDataListener) {
                listener.callbackCommandData(data);
            }
        }
    }

    /**
     * 发送图片回调通知
     *
     * @param s
     * @param bytes
     * @param i
     */
    @Override
    public void onTransPreviewImg(String s, byte[] bytes, int i) {

    }

    @Override
    public void onEncryptStream(byte[] bytes, byte[] bytes1, int i, int[] ints) {

    }

    @Override
    public void onDecryptStream(byte[] bytes, byte[] bytes1, int i, int[] ints) {

    }

    @Override
    public boolean checkConnectState() {
        // Asks the SDK directly instead of reading connectState, so it can differ from the state
        // codes.
        return UCSManager.isConnect();
    }

    private void triggleFillLight() {
        // Polls every 1000 ms starting at once. When the brightness value is at least the
        // VideoBrightnessRef config value, the light opens and the timer cancels itself; otherwise
        // polling continues until stopFillLight.
        if (fillLightTimer == null) {
            fillLightTimer = new Timer();
            fillLightTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (VideoControl.getBrightnessValue() >= HardwareSetConfig.getInstance().getIntConfigByName(MyApp.getAppContext(), "VideoBrightnessRef")) {
                        FillLightControl.getInstance().openFillLight();//打开补光灯
                        fillLightTimer.cancel();//关闭定时器
                        fillLightTimer = null;
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * With closeLight false only polling stops and an already open light stays on.
     */
    private void stopFillLight(boolean closeLight) {
        if (fillLightTimer != null) {
            fillLightTimer.cancel();
            fillLightTimer = null;
        }
        if (closeLight) {
            FillLightControl.getInstance().closeFillLight();
        }
    }


    @Override
    public void initPlayout(int i, int i1, int i2) {

    }

    /**
     * Returns 0 without touching the buffer; the same holds for readRecordingData below.
     */
    @Override
    public int writePlayoutData(byte[] bytes, int i) {
        return 0;
    }

    @Override
    public void initRecording(int i, int i1, int i2) {

    }

    @Override
    public int readRecordingData(byte[] bytes, int i) {
        return 0;
    }

    @Override
    public void singlePass(int i) {

    }
}
