/*
 * Runs this device's intercom call state machine as one shared instance: placing calls and monitor
 * sessions, answering them, keeping them alive, timing them out and hanging them up. App requests
 * arrive as TalkBackEvent JSON through EventBus in onMoonEvent. Peer packets arrive through
 * messageDeal, which picks a handler from talkbackState and then an action from the packet's
 * operation code. Retries, keep-alive and countdowns run on named ExTimerManage timers;
 * messageDeal, most event cases and most timer callbacks hold talkBckLock while they touch the
 * shared call fields. Packets go out through GVS_Protocol and media through AudioBusiness and
 * VideoBusiness, and progress goes back to the app as TalkBackEvent JSON tagged with this class's
 * simple name, with hang-ups carrying a CallRecord.
 */
package com.rensanex.h.os06.business.gvs_talkback;

import android.os.Message;
import android.util.Log;

import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.PrintUtil;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.bean.CallRecord;
import com.rensanex.h.os06.business.BaseBusiness;
import com.rensanex.h.os06.business.protocol.BaseCommonData;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.business.snappic.ISnapPicCallBack;
import com.rensanex.h.os06.business.snappic.SnapPicBusiness;
import com.rensanex.h.os06.business.snappic.SnapPicRequestBean;
import com.rensanex.h.os06.presenter.TalkBackEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

//对讲业务
public class TalkBackBusiness extends BaseBusiness {

    private final String TAG = "TalkBackBusiness";

    //状态机状态

    //空闲，正常待机状态
    public static final int STA_NORMALSTANDBY = 0;
    // 呼叫等待反馈  1. 等待呼叫应答
    public static final int STA_WAIT_CALLREPLY = 1;
    // 监视中   2. 监视中
    public static final int STA_MONITORRING = 2;
    // 等待摘机请求 3. 振铃、等待摘机
    public static final int STA_WAIT_PICKASK = 3;
    // 通话中 4. 通话中
    public static final int STA_TALKING = 4;
    // 等待挂机应答 5. 等待挂机应答
    public static final int STA_WAIT_HANDUPREPLY = 5;
    // 检测拦截状态 6. 等待侦测拦截状态应答
    public static final int STA_CHECK_INTERCEPT = 6;
    //7. 暂停状态
    public static final int STA_SUSPEND = 7;
    //等待模拟转换对讲应答
    private final int STA_WAIT_ANALOG_RADIO_REPLY = 8;
    //拦截 - 无应答
    private final int INTERCEPT_NO_ANSWER = 0;
    //拦截-已拦截
    private final int INTERCEPT_SET = 1;
    //拦截 - 未拦截
    private final int INTERCEPT_NON = 2;

    //hand计时器名称
    private final String HAND_TIMER_NAME = "TalkBack_Hand";
    //倒计时计时器
    private final String COUNTDOWN_TIMER_NAME = "TalkBack_CountDown";
    //呼叫请求信号计时器
    private final String CALLASK_TIMER_NAME = "TalkBack_CallAsk";
    //挂机请求计时器
    private final String HANDUPASK_TIMER_NAME = "TalkBack_HandUp";
    //监测拦截信号计时器
    private final String CHECK_INTERCEPT_TIMER_NAME = "TalkBack_CheckIntercept";
    //模拟转换数字等待应答计时器
    private final String TIMER_ANALOG_TRANSFER_ASK = "timer_analog_transfer_ask";

    //hand最大超时次数
    private final int HAND_TIMEOUT_MAX = 5;
    //Ring持续时间30S
    private final int RING_TIMEOUT_MAX = 30;
    //Talk持续时间120s
    private final int TALK_TIMEOUT_MAX = 120;
    //Monitor最大时间30s
    private final int MONITOR_TIMEOUT_MAX = 30;
    //暂停状态最大时间180s
    private final int SUSPEND_TIMEOUT_MAX = 180;

    private static TalkBackBusiness talkBackBusiness;
    /**
     * Six-byte address of the peer in the current or last call, with the device type in byte 0.
     * Handlers test that byte against 0x12 and 0x31 to choose their source filter. It is never
     * cleared at hang-up, so unlock and makeCallRecord still read the last peer.
     */
    private byte[] currentTalkAddr = new byte[6];
    /**
     * Address of the device that asked for a transfer. It is copied in only when a call is placed
     * with transFlag set and a non-null address, and it goes out with every call ask together with
     * callTransFlag.
     */
    private byte[] callTransAddr = new byte[6];
    private boolean callTransFlag;
    /**
     * IP that call asks, keep-alives and hang-ups go to. It comes from a fixed guard IP, from
     * ConvertIP, or, for monitor requests and picks, from the sender's IP.
     */
    private String currentTalkIP;
    /**
     * Read only by MonitorAskDeal, where false answers incoming monitor requests with busy.
     * Outgoing calls are not blocked by it.
     */
    private boolean talkbackEnableFlag = true; //对讲是否可用

    /**
     * 获取指令单例
     */
    public static TalkBackBusiness getInstance() {
        // Creation is guarded by the class lock, so concurrent first calls share one instance, and
        // that instance is the one the constructor registers with EventBus.
        synchronized (TalkBackBusiness.class) {
            if (talkBackBusiness == null) {
                talkBackBusiness = new TalkBackBusiness();
            }
        }
        return talkBackBusiness;
    }

    /**
     * Starts at 0, which is STA_NORMALSTANDBY, and is only changed through setTalkbackState, so
     * every transition is logged.
     */
    private int talkbackState; //对讲业务状态
    /**
     * 6 marks a monitor session, 2 a call to a 0x12 or 0x31 device, and 0 an analog-path call. It
     * is sent in call asks, reported in events and stored in the call record. USER_CALL_OUT uses 6
     * to know that a monitor session must be dropped first.
     */
    private int currentTalkType; //当前对讲类型

    /**
     * Target saved by checkInterceptStat. It is carried in every intercept call ask and is called
     * directly when no guard intercepts or when a call-turn request arrives.
     */
    private byte[] interceptAddr = new byte[6];
    /**
     * True while the current call came from interceptCallOut and false after callOut;
     * callOutUnicast leaves it unchanged. The guard-unit fallbacks read it to choose between an
     * intercept call and a plain call to the guard.
     */
    private boolean interceptFlag = false;
    /**
     * Set by callOutUnicast. It is cleared by callOut and when a hang-up completes through
     * HandUpAskDeal, HandUpReplyDeal or the hang-up timeout. handUpAllDev reads it to decide
     * whether hang-ups fan out to analog extensions.
     */
    private boolean callUnicastFlag = false;
    /**
     * Peers taking part in the current call, addressed by IP in the calls shown. Its entry count
     * decides when ringing starts, when loop 4 of a call timer moves to STA_WAIT_PICKASK, and when
     * a pending hang-up is complete.
     */
    private RemoteInfo remoteInfo;
    /**
     * Written by interceptResultDeal. guardExistFlag lets the 25-second guard-unit fallback redial
     * the guard as an intercept call.
     */
    private boolean guardExistFlag;
    private boolean guardUintExistFlag;

    /**
     * Both flags are reset to INTERCEPT_NO_ANSWER before each intercept check and are filled in by
     * InsceptStatReplyDeal from the answers of each device.
     */
    private int guardUintInterceptFlag; //GuardUnit拦截状态(0：无应答, 1：设置, 2：未设置)
    private int guardInterceptFlag; //Guard拦截状态(0：无应答, 1：设置, 2：未设置)

    //hand超时计数
    private int mHandTimeOutCount;
    //响铃计时值
    private int mRingCountDown;
    //通话计时值
    private int mTalkCountDown;
    //监视计时值
    private int mMonitorCountDown;
    //暂停计时值
    private int mSuspendCountDown;

    // 判断是否已开锁
    private boolean unLocked = false;

    /**
     * Seconds counted by the countdown timer while ringing. The snapshot is taken when it reaches
     * 3, and the value becomes the record's call length.
     */
    private int callTime = 0;  //呼叫时长（秒）

    /**
     * Seconds counted by the countdown timer while talking. Unlike mTalkCountDown, a resume after
     * a pause does not reset it, so it holds the whole talk time for the record.
     */
    private int talkTimeLong; //通话时长

    /**
     * Set before the first snapshot of a call, so snapPic runs at most once per call until
     * clearTalkBackInfo resets it.
     */
    private boolean snapFlag;//抓图标志
    /**
     * Filled by the snapshot callback, which may run later than the countdown tick that asked for
     * the picture.
     */
    private String snapPicName;//抓图图片名称

    /**
     * Set when a busy answer (operation code 80) comes from the called device. The call timers
     * read it at loop 4 to report "HandUp Busy" instead of "HandUp No Answer".
     */
    private boolean callBusyFlag;//是否被其他设备忙线

    /**
     * Set when a pick request moves the call into talking, and recorded as whether the call was
     * answered.
     */
    private boolean callPickFlag;//是否被摘机

    /**
     * Start time text of the current call. It must be written after clearTalkBackInfo, which
     * blanks it.
     */
    private String callTimeMap = ""; //呼叫时间

    /**
     * Serializes access to the call fields between EventBus background delivery, messageDeal and
     * the timer callbacks that lock it.
     */
    private Object talkBckLock = new Object(); //对讲锁

    /**
     * Registering here makes onMoonEvent receive every TalkBackEvent posted from now on, including
     * the ones this class posts itself. Their EVENT_TYPE values match no case in its switch, so
     * they pass through without effect.
     */
    public TalkBackBusiness() {
        //注册到观察者，订阅事件
        remoteInfo = new RemoteInfo();
        EventBus.getDefault().register(this);
    }

    /**
     * 获取对讲业务状态
     */
    public int getTalkbackState() {
        return talkbackState;
    }

    /**
     * 设置对讲业务状态
     */
    private void setTalkbackState(int state) {
        LogUtil.d(TAG, "setTalkbackState:" + state);
        talkbackState = state;
    }

    /**
     * 设置对讲可用标志
     */
    public void setTalkbackEnableFlag(boolean flag) {
        // Not locked itself; the USER_TALKBACK_ENABLE event calls it while holding talkBckLock.
        talkbackEnableFlag = flag;
    }

    /**
     * 处理事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMoonEvent(TalkBackEvent event) {
        // Delivered on an EventBus background thread. Each request reads its own keys, and a
        // missing or mistyped key throws JSONException, which the catch at the end logs before the
        // request is dropped.
        JSONObject message = event.getMessage();

        try {
            // Events meant for other modules stop here.
            String eventModuleName = message.get("EVENT_MODULE_NAME").toString();
            if (!eventModuleName.equals(TalkBackBusiness.class.getSimpleName())) {
                return;
            }
            String eventType = message.get("EVENT_TYPE").toString();
            switch (eventType) {
                case "USER_CALL_OUT": //呼叫事件
                    String callOutDest = message.getString("DEST");

                    //dest 格式为 角色:ID
                    synchronized (talkBckLock) {
                        // DEST must split on ':' into exactly two parts, such as IS:<id>. Any
                        // other shape is logged, and the break leaves the switch without calling
                        // anyone.
                        String[] str = callOutDest.split(":");
                        if (str.length != 2) {
                            LogUtil.e(TAG, "invalid roomNumber!-->" + callOutDest);
                            break;
                        }

                        //当前为监视时先挂断
                        if (getTalkbackState() != STA_NORMALSTANDBY) {
                            // Only a monitor session (type 6) is dropped first, and that ends in
                            // standby, so the call below proceeds. In any other busy state,
                            // callOutUnicast itself hangs up with "HandUp Interrupt" and returns,
                            // so the request ends the current call without placing the new one.
                            if (currentTalkType == 6) {
                                handUp(true, "HandUp Interrupt");
                            }
                        }
                        //呼叫管理单元机
                        if (str[0].equals("GUARDUNIT")) {
                            // For GUARDUNIT and GUARD the ID part is not used. A role other than
                            // GUARDUNIT, GUARD or IS is ignored.
                            callOutUnicast(GVS_Protocol.guardUnitAddr, false, null, null, null);
                        }
                        //呼叫管理机
                        else if(str[0].equals("GUARD")){
                            callOutUnicast(GVS_Protocol.guardAddr, false, null, null, null);
                        }
                        //呼叫单元机 解析的格式为ID
                        else if(str[0].equals("IS")){
                            // Builds an indoor-phone address from the ID text; the call path then
                            // resolves its IP from the type byte.
                            byte[] addr = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, str[1]);
                            callOutUnicast(addr, false, null, null, null);
                        }
                    }
                    break;

                case "USER_ANALOG_EVENT": //模拟呼叫事件
                    // Same parsing and monitor hang-up as USER_CALL_OUT. Only the IS role differs:
                    // it goes through analogRadio instead of a direct call.
                    String analogDest = message.getString("DEST");
                    synchronized (talkBckLock) {
                        String[] str = analogDest.split(":");
                        if (str.length != 2) {
                            LogUtil.e(TAG, "invalid roomNumber!-->" + analogDest);
                            break;
                        }

                        //当前为监视时先挂断
                        if (getTalkbackState() != STA_NORMALSTANDBY) {
                            if (currentTalkType == 6) {
                                handUp(true, "HandUp Interrupt");
                            }
                        }
                        //呼叫管理单元机
                        if (str[0].equals("GUARDUNIT")) {
                            callOutUnicast(GVS_Protocol.guardUnitAddr, false, null, null, null);
                        }
                        //呼叫管理机
                        else if (str[0].equals("GUARD")) {
                            callOutUnicast(GVS_Protocol.guardAddr, false, null, null, null);
                        }
                        //呼叫单元机 解析的格式为ID
                        else if (str[0].equals("IS")) {
                            //模拟转换数字
                            byte[] addr = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, str[1]);
                            analogRadio(addr);
                        }
                    }
                    break;

                case "USER_HAND_UP": //挂机事件
                    synchronized (talkBckLock) {
                        LogUtil.v(TAG, "USER_HANDUP_EVENT");
                        // FLAG chooses an immediate hang-up that does not wait for replies. TYPE
                        // is echoed back as the reason in the HAND_UP event.
                        handUp(message.getBoolean("FLAG"), message.getString("TYPE"));
                    }
                    break;
                case "USER_UNLOCK": //遥控解锁事件
                    // Runs without talkBckLock. DEST must hold a byte array; anything else fails
                    // the cast with ClassCastException, which the JSONException catch does not
                    // handle.
                    String destIp = message.getString("DEST_IP");
                    byte[] addr = (byte[]) message.get("DEST");
                    int lockNum = message.getInt("LOCK_NUM");
                    LogUtil.d("UNLOCK_TAG", "USER_UNLOCK_EVENT ip:" + destIp + "===lockNum:" + lockNum);
                    unlock(destIp, addr, lockNum);
                    break;

                case "USER_TALKBACK_ENABLE": //对讲可用通知
                    synchronized (talkBckLock) {
                        setTalkbackEnableFlag(message.getBoolean("Enable"));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 模拟转换数字对讲
     */
    private void analogRadio(byte[] addr) {
        //对讲进行中，先挂断再呼叫
        if(getTalkbackState() != STA_NORMALSTANDBY){
            // The hang-up comes before the type check below, so an address of the wrong type still
            // ends the current call.
            LogUtil.w(TAG,"analogRadio first, interrupt current call!");
            handUp(true,"HandUp Interrupt");
        }
        // 97 is 0x61, the only device type this conversion path handles.
        if(addr[0] != 97){
            LogUtil.w(TAG,"warm device type before analog radio!");
            return;
        }

        //设备类型信息
        currentTalkType = 0;
        //模拟设备使用组播地址
        currentTalkIP = ConvertIP.getMulticastIP(0x3, addr);
        LogUtil.d(TAG,"analogRadio...");
        //清理对讲数据
        clearTalkBackInfo();
        //记录呼叫时间
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp is taken after clearTalkBackInfo because that call blanks callTimeMap.
        callTimeMap = df.format(new Date());

        System.arraycopy(addr, 0, currentTalkAddr, 0, 6);
        currentTalkType = 0;
        // While in this state, messageDeal sends packets to WaitAnalogRadioReplyDeal, and handUp
        // destroys the conversion timer.
        setTalkbackState(STA_WAIT_ANALOG_RADIO_REPLY);

        //通知app模拟转换事件
        try {
            JSONObject message = new JSONObject();
            message.put("EVENT_MODULE_NAME", TalkBackBusiness.class.getSimpleName());
            message.put("EVENT_TYPE", "ANALOG_RADIO_EVENT");
            message.put("DEST",GVS_Protocol.addrToStrWithType(currentTalkAddr));
            message.put("CALLTYPE",currentTalkType);
            TalkBackEvent talkBackEvt =new TalkBackEvent(message);
            // Tells the app a conversion request has started. DEST is the typed address text and
            // CALLTYPE is 0.
            EventBus.getDefault().post(talkBackEvt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //多次发送模拟转换请求，第4次处理超时
        ExTimerManage.registerExTimer(TIMER_ANALOG_TRANSFER_ASK, 4,0,500, new ExTimerManage.TimerRun() {
            @Override
            public void run(String name, int loop) {
                // Loops 1 to 3 broadcast the conversion ask for currentTalkAddr, and loop 4
                // decides the outcome. A conversion answer (code 152) or a hang-up destroys this
                // timer first, so loop 4 never runs in those cases.
                switch (loop) {
                    case 1:
                    case 2:
                    case 3:
                        //广播发送模拟转换请求
                        GVS_Protocol.sendAnalogConvertRadioAsk(currentTalkAddr,"255.255.255.255");
                        break;
                    case 4:
                        synchronized (this) {
                            // If a reply was recorded, the device keeps waiting in this state. A
                            // busy answer sends a hang-up that waits for replies. With neither,
                            // the device falls back to calling the analog address directly.
                            if (remoteInfo.getRemoteCount() > 0) {
                                setTalkbackState(STA_WAIT_ANALOG_RADIO_REPLY);
                            } else {
                                //应答超时，对端忙线则挂断
                                if (callBusyFlag) {
                                    handUp(false, "HandUp Busy");
                                } else {
                                    //切换为标准待机状态
                                    setTalkbackState(STA_NORMALSTANDBY);

                                    //以分机号 01.01.01 作为旧模拟地址直接呼叫
                                    byte[] mAddr = new byte[6];
                                    // Example: addr 61 A B C D E becomes 61 A B 01 01 01. Standby
                                    // was set just before so that callOutUnicast accepts the call.
                                    // The copy is passed as oldAnalogAddr, which callOutUnicast
                                    // uses in place of addr to resolve IPs, while currentTalkAddr
                                    // stays addr.
                                    System.arraycopy(addr, 0, mAddr, 0, 6);
                                    mAddr[3] = 0x01;
                                    mAddr[4] = 0x01;
                                    mAddr[5] = 0x01;
                                    callOutUnicast(addr,false,null, null, mAddr);
                                }
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * 业务逻辑处理
     */
    @Override
    protected void messageDeal(Message msg) {
        // msg.obj must be a BaseCommonData. The whole dispatch runs under talkBckLock, so no other
        // locked path changes the state or call fields while a packet is being handled.
        BaseCommonData comm = (BaseCommonData) msg.obj;
        LogUtil.i(TAG,
                "指令功能码:" +comm.getFunctionCode() +"--->"+
                "指令操作码:" + comm.getOperationCode() + "设备装太:" +getTalkbackState());

        synchronized (talkBckLock) {
            // Each state has its own handler that accepts only the operation codes meaningful in
            // that state. Codes a handler does not list are dropped.
            switch (getTalkbackState()) {
                case STA_WAIT_ANALOG_RADIO_REPLY: //等待模拟转对讲应答
                    WaitAnalogRadioReplyDeal(msg);
                    break;
                case STA_NORMALSTANDBY: //空闲模式状态处理
                    NormalStandByDeal(msg);
                    break;
                case STA_WAIT_CALLREPLY: //呼叫等待应答处理
                    WaitCallReplyDeal(msg);
                    break;
                case STA_MONITORRING: //监视中
                    MonitorringDeal(msg);
                    break;
                case STA_WAIT_PICKASK: //等待摘机处理
                    WaitPickAskDeal(msg);
                    break;
                case STA_TALKING: //通话中
                    TalkingDeal(msg);
                    break;
                case STA_WAIT_HANDUPREPLY: //等待挂机应答
                    WaitHandupReplyDeal(msg);
                    break;
                case STA_CHECK_INTERCEPT: //检测拦截等待应答状态
                    CheckInsceptStatDeal(msg);
                    break;
                case STA_SUSPEND: //暂停等待状态
                    SuspendDeal(msg);
                    break;
            }
        }
    }

    /**
     * 等待模拟转换数字应答
     */
    private void WaitAnalogRadioReplyDeal(Message msg){
        BaseCommonData comm = (BaseCommonData) msg.obj;
        LogUtil.d(TAG,"WaitRemoteRadioReplayDeal:"+comm.toString());
        switch(comm.getOperationCode()){
            // Operation code 1 is treated as a call reply. handUp first destroys the conversion
            // timer, clears the remotes and returns to standby. callReplyDeal then records the
            // replier and starts ringing.
            case 1:
                //发送一次挂断,清空remotelist
                handUp(true,"HandUp Interrupt");
                callReplyDeal(comm.getSour_address(),comm.getData(),comm.getDestIp(),comm.getDestPort());
                break;
            case 4: //监视请求
                // A monitor request during conversion gets a busy answer.
                GVS_Protocol.sendBusy(comm.getSour_address(),comm.getDestIp(),comm.getDestPort());
                break;
            case 80: //忙线应答
                // Busy answers count only from the device being called. For a 0x12 or 0x31 target
                // the type byte must match; for other targets the first five address bytes must
                // match.
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!ChangNumUtils.bytesCompare(comm.getSour_address(), 0, currentTalkAddr, 0, 5)) {
                        return;
                    }
                }
                callBusyFlag = true;
                break;
            case 152: //模拟转换应答
                //移除模拟转换计时器
                ExTimerManage.destoryExTimer(TIMER_ANALOG_TRANSFER_ASK);
                // The first six data bytes are the converted target. Standby is set first because
                // callOutUnicast refuses any other state and would hang up instead.
                setTalkbackState(STA_NORMALSTANDBY);
                callOutUnicast(currentTalkAddr,false,null,  Arrays.copyOf(comm.getData(),6), null);
                break;
                default:
                    break;
        }
    }

    /**
     * 空闲状态处理
     */
    private void NormalStandByDeal(Message msg) {
        BaseCommonData comm = (BaseCommonData) msg.obj;
        // The idle state accepts only monitor requests. Every other code, including a stray
        // hang-up, is ignored.
        switch (comm.getOperationCode()) {
            case 4: //监视请求
                MonitorAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            default:
                break;
        }
    }

    /**
     * 监视中处理
     */
    private void MonitorringDeal(Message msg) {
        BaseCommonData comm = (BaseCommonData) msg.obj;
        switch (comm.getOperationCode()) {
            case 2: //挂机请求
                // Source filter used by most handlers. For a 0x12 or 0x31 peer, only the type byte
                // must match. For other peers, the first five bytes must match unless the digital
                // switch setting is on, in which case any sender passes. A packet that fails is
                // dropped without a reply.
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                HandUpAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 3: //摘机请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                PickAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 4: //监视请求，同一设备则再次应答，否则忙线
                // A repeated request from the same six-byte address gets the monitor reply again;
                // any other device is told the line is busy.
                if (ChangNumUtils.bytesCompare(comm.getSour_address(), 0, currentTalkAddr, 0, 6)) {
                    GVS_Protocol.sendMonitorReply(comm.getSour_address(), comm.getDestIp(), comm.getDestPort());
                } else {
                    GVS_Protocol.sendBusy(comm.getSour_address(), comm.getDestIp(), comm.getDestPort());
                }
                break;
            case 81: //hand请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                HandAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 82: //hand应答
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                HandReplyDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 86: //时间同步请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                TimeCountSyncAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            default:
                break;
        }
    }

    /**
     * 等待呼叫反馈处理
     */
    private void WaitCallReplyDeal(Message msg) {
        BaseCommonData comm = (BaseCommonData) msg.obj;
        LogUtil.d(TAG, "WaitCallReplyDeal:" + comm.getOperationCode());
        switch (comm.getOperationCode()) {
            case 2: //挂机请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                HandUpAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 3: //摘机请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                PickAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 4: //监视请求
                // A call in progress refuses monitoring.
                GVS_Protocol.sendBusy(comm.getSour_address(), comm.getDestIp(), comm.getDestPort());
                break;
            case 8: //呼叫转移请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                CallTransferAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 85: //视频请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                VideoAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 96: //呼叫转向请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                CallTurnAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 129: //呼叫应答
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    // Call replies for a 0x12 or 0x31 target are not filtered. Unless the target
                    // is the guard unit itself, the replier's address replaces currentTalkAddr, so
                    // later source checks compare against the device that actually answered.
                    if (!ChangNumUtils.bytesCompare(GVS_Protocol.guardUnitAddr, 0, currentTalkAddr, 0, 6)) {
                        System.arraycopy(comm.getSour_address(), 0, currentTalkAddr, 0, 6);
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                callReplyDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 152: //模拟转换应答
                // Only guard-type targets filter this answer by type byte. For other targets, a
                // conversion answer from any sender is accepted.
                if ((currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31)
                        && currentTalkAddr[0] != comm.getSour_address()[0]) {
                    return;
                }
                callAnalogTransferDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 80: //忙线应答
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                // Only records the busy answer; the call timer reads it at loop 4 to pick the
                // hang-up reason.
                callBusyFlag = true;
                break;
            case 81: //hand请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                HandAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 82: //hand应答
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                } else {
                    if (!ChangNumUtils.bytesCompare(comm.getSour_address(), 0, currentTalkAddr, 0, 5)) {
                        return;
                    }
                }
                HandReplyDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            default:
                break;
        }
    }

    /**
     * 模拟转数字
     * @param data 转换后被叫地址
     */
    private void callAnalogTransferDeal(byte[] addr, byte[] data, String destIp, int port){
        // Needs at least six data bytes holding the converted target. The conversion timer is
        // destroyed, and the current call is dropped at once, which returns the state to standby.
        // interceptCallOut, which accepts standby, then calls the new address. A target whose type
        // byte is not 0x31, 0x12 or 0x61 is dropped silently there, leaving the device idle.
        if (!hasData(data, 6)) {
            LogUtil.e(TAG, "callAnalogTransferDeal: invalid data length");
            return;
        }
        //移除模拟转换计时器
        ExTimerManage.destoryExTimer(TIMER_ANALOG_TRANSFER_ASK);
        //挂断当前呼叫
        handUp(true, "HandUp Interrupt");
        //向转换后地址发起拦截呼叫
        interceptCallOut(data);
    }

    /**
     * 检测当前地址和通话地址是否一致
     * @param msg 发送来的消息内容
     */
    private boolean checkSourAddr(BaseCommonData msg) {
        // Compares five bytes from index 0 of each array, so byte 5 is ignored. For example, a
        // packet from 61 01 02 03 04 05 passes for a call to 61 01 02 03 04 09.
        return ChangNumUtils.bytesCompare(msg.getSour_address(),0,currentTalkAddr,0,5);
    }

    /**
     * 检测指令数据长度是否足够
     */
    private static boolean hasData(byte[] data, int len) {
        // Null data fails the check, so handlers that use it never index a null payload.
        return data != null && data.length >= len;
    }

    /**
     * 数字开关判断
     */
    private boolean isDigitalSwitch() {
        // The setting is read on every call, so a change takes effect at the next packet. Only the
        // text "1" counts as on.
        return SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("digitalswich").equals("1");
    }

    /**
     * 等待摘机业务逻辑
     */
    private void WaitPickAskDeal(Message msg) {
        BaseCommonData comm = (BaseCommonData) msg.obj;
        LogUtil.d(TAG, "COM:" + comm.getOperationCode());
        // The ringing state accepts nearly the same codes as waiting for a call reply, but not
        // conversion or busy answers. Late call replies (129) are still recorded, so more than one
        // device can ring.
        switch (comm.getOperationCode()) {
            case 3: //摘机请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                PickAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 81: //hand请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                HandAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 4: //监视请求
                GVS_Protocol.sendBusy(comm.getSour_address(), comm.getDestIp(), comm.getDestPort());
                break;
            case 82: //hand应答
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                HandReplyDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 2: //挂机请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                HandUpAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 129: //呼叫应答
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                callReplyDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 96: //呼叫转向请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                CallTurnAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 85: //视频请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                VideoAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 8: //呼叫转移请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                CallTransferAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 86: //时间同步请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                TimeCountSyncAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            default:
                break;
        }
    }

    /**
     * 等待挂机应答处理逻辑
     */
    private void WaitHandupReplyDeal(Message msg) {
        BaseCommonData comm = (BaseCommonData) msg.obj;
        LogUtil.d(TAG,"COM:"+comm.getOperationCode());
        switch(comm.getOperationCode()){
            case 130: //挂机应答
                // Hang-up replies are taken from any sender; HandUpReplyDeal removes the replier
                // by its IP.
                HandUpReplyDeal(comm.getSour_address(),comm.getData(),comm.getDestIp(),comm.getDestPort());
                break;
            case 2: //挂机请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                // A hang-up request that crosses our own is only answered here, because
                // HandUpAskDeal returns early in this state.
                HandUpAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 4:
                //繁忙应答
                GVS_Protocol.sendBusy(comm.getSour_address(),comm.getDestIp(),comm.getDestPort());
                break;
            default:
                break;
        }
    }

    /**
     * 检测侦听状态
     */
    private void CheckInsceptStatDeal(Message msg) {
        BaseCommonData comm = (BaseCommonData) msg.obj;
        LogUtil.d(TAG,"COM:"+comm.getOperationCode());
        switch(comm.getOperationCode()){
            case 89: //拦截状态应答
                // Intercept answers are not source-filtered. The sender's type byte decides
                // whether the answer counts for the guard or for the guard unit.
                InsceptStatReplyDeal(comm.getSour_address(),comm.getData(),comm.getDestIp(),comm.getDestPort());
                break;
            case 4: //监视请求
                GVS_Protocol.sendBusy(comm.getSour_address(),comm.getDestIp(),comm.getDestPort());
                break;
            default:
                break;
        }
    }

    /**
     * 暂停状态处理
     */
    private void SuspendDeal(Message msg) {
        BaseCommonData comm = (BaseCommonData) msg.obj;
        LogUtil.d(TAG,"COM:"+comm.getOperationCode());
        switch(comm.getOperationCode()){
            // A suspended call still ends on a hang-up request, resumes on code 94, or is turned
            // to the intercept target on code 96. The countdown keeps running in this state up to
            // SUSPEND_TIMEOUT_MAX.
            case 2: //挂机请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                HandUpAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 4: //监视请求
                GVS_Protocol.sendBusy(comm.getSour_address(),comm.getDestIp(),comm.getDestPort());
                break;
            case 94: //通话恢复请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                CallRecoverAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 96: //呼叫转向请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                CallTurnAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            default:
                break;
        }
    }

    /**
     * 通话中业务逻辑
     */
    private void TalkingDeal(Message msg) {
        BaseCommonData comm = (BaseCommonData) msg.obj;
        LogUtil.d(TAG, "TalkingDeal:" + comm.getOperationCode());
        switch (comm.getOperationCode()) {
            case 3: //摘机请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                // A repeated pick request during a call just gets another pick reply, without
                // restarting media or timers.
                GVS_Protocol.sendPickReply(comm.getSour_address(), comm.getDestIp(), comm.getDestPort());
                break;
            case 81: //hand请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                HandAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 4: //监视请求，通话中回复忙线
                GVS_Protocol.sendBusy(comm.getSour_address(), comm.getDestIp(), comm.getDestPort());
                break;
            case 82: //hand应答
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                HandReplyDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 2: //挂机请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                HandUpAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 85: //视频请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                VideoAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 92: //通话暂停请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                // Code 92 pauses the call; only a peer that passes the source filter can pause it.
                CallSuspendAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 96: //呼叫转向请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                CallTurnAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            case 86: //时间同步请求
                if (currentTalkAddr[0] == 0x12 || currentTalkAddr[0] == 0x31) {
                    if (currentTalkAddr[0] != comm.getSour_address()[0]) {
                        return;
                    }
                } else {
                    if (!isDigitalSwitch() && !checkSourAddr(comm)) {
                        return;
                    }
                }
                TimeCountSyncAskDeal(comm.getSour_address(), comm.getData(), comm.getDestIp(), comm.getDestPort());
                break;
            default:
                break;
        }
    }

    /**
     * 监视请求处理逻辑
     */
    private void MonitorAskDeal(byte[] addr,byte[] data,String destIp,int port){
        // data[0] carries the resolution code: 4 selects 320x240, and any other value selects
        // 640x480.
        if (!hasData(data, 1)) {
            LogUtil.e(TAG, "MonitorAskDeal: invalid data length");
            return;
        }
        // Intercom disabled: the sender gets a busy answer and nothing else changes.
        if(!talkbackEnableFlag){
            GVS_Protocol.sendBusy(addr,destIp,port);
            return;
        }
        // 0x32类型设备只允许同单元监视
        if( (addr[0] != 0x12) && (addr[0] != 0x31) && addr[0] == 0x32) {
            // Only 0x32 senders reach this check. Bytes 1 and 2 must equal this device's own, and
            // a mismatch is dropped without any answer to the sender.
            if(!ChangNumUtils.bytesCompare(addr,1,GVS_Protocol.localAddr,1,2)) {
                LogUtil.e(TAG, "monitor error: not the same unit");
                PrintUtil.printBufferHex("local:",GVS_Protocol.localAddr,6);
                PrintUtil.printBufferHex("dest:",addr,6);
                return;
            }
        }
        //初始化对讲信息
        clearTalkBackInfo();
        // The start time is set after clearTalkBackInfo has blanked it.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        callTimeMap = df.format(new Date());

        currentTalkIP = destIp;
        System.arraycopy(addr, 0, currentTalkAddr, 0, 6);
        currentTalkType = 6;
        setTalkbackState(STA_MONITORRING);    //监视中
        GVS_Protocol.sendMonitorReply(addr,currentTalkIP,port);

        RemoteInfo.Remote remote = new RemoteInfo.Remote(addr, destIp, true, true);
        remoteInfo.setRemoteVideoFlag(destIp, true);

        //设置视频宽高
        if (data[0] == 4) {
            remote.setVideoHeight(240);
            remote.setVideoWidth(320);
        } else {
            remote.setVideoHeight(480);
            remote.setVideoWidth(640);
        }
        remoteInfo.addRemote(remote);
        // Starts keep-alive, the 30-second countdown, and audio and video sending toward the peers
        // in remoteInfo.
        monitorring();

        //通知app监视事件
        try {
            JSONObject message = new JSONObject();
            message.put("EVENT_MODULE_NAME", TalkBackBusiness.class.getSimpleName());
            message.put("EVENT_TYPE", "MONITORRING");
            message.put("DEST",GVS_Protocol.addrToStrWithType(currentTalkAddr));
            TalkBackEvent talkBackEvt =new TalkBackEvent(message);
            EventBus.getDefault().post(talkBackEvt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * hand请求处理
     */
    private void HandAskDeal(byte[] addr, byte[] data, String destIp, int port) {
        // A keep-alive from the peer restarts the keep-alive timer and clears the miss counter.
        // The reply goes to the current peer on the common port, not to the sender's port.
        ExTimerManage.refreshExTimer(HAND_TIMER_NAME);
        mHandTimeOutCount = 0;
        //应答hand回应
        GVS_Protocol.sendHandReply(currentTalkAddr, currentTalkIP, GVS_Protocol.COMMON_PORT);
    }

    /**
     * hand应答处理逻辑
     */
    private void HandReplyDeal(byte[] addr, byte[] data, String destIp, int port) {
        // Clearing the miss counter is what stops startHand from hanging up once more than
        // HAND_TIMEOUT_MAX ticks pass unanswered.
        mHandTimeOutCount = 0;
    }

    /**
     * 挂机请求处理逻辑
     */
    private void HandUpAskDeal(byte[] addr, byte[] data, String destIp, int port) {
        LogUtil.d(TAG,"HandUpAskDeal...");
        // data[0] equal to 0 marks a request that expects a hang-up reply.
        if (!hasData(data, 1)) {
            LogUtil.e(TAG, "HandUpAskDeal: invalid data length");
            return;
        }
        //判断当前等待状态
        switch (getTalkbackState()) {
            //呼叫等待应答处理，先停止呼叫计时器和铃声
            case STA_WAIT_CALLREPLY:
                // Falls through into the ringing case, so both the call timer and the ring stop.
                ExTimerManage.destoryExTimer(CALLASK_TIMER_NAME);
            case STA_WAIT_PICKASK: //等待摘机的状态
                ringStop(false);
                break;
            case STA_MONITORRING:  //监视中
                monitorStop();
                break;
            case STA_TALKING: //通话中
                talkStop();
                break;
            case STA_SUSPEND:
                suspendStop();
                break;
            case STA_WAIT_HANDUPREPLY: //等待挂机应答状态
                // A request that crosses our own pending hang-up is answered if it asks for a
                // reply; nothing else changes.
                if (data[0] == 0) {
                    GVS_Protocol.sendHandUpReply(addr, destIp, port);
                }
                return;
            // The idle, intercept-check and analog-conversion states ignore hang-up requests.
            default:
                return;
        }

        //如果是被动挂机，发出确认消息
        if (data[0] == 0) {
            GVS_Protocol.sendHandUpReply(addr, destIp, port);
        }

        // 多个呼叫方时，给其它呼叫方发送挂机
        if(remoteInfo.getRemoteCount() > 1){
            // With more than one remote, a no-reply hang-up (flag 1) goes to the current peer
            // address on the request's port before the list is cleared.
            GVS_Protocol.sendHandUpAsk(currentTalkAddr, currentTalkIP, port, 1);
        }
        remoteInfo.remoteClear();
        // The device returns to standby at once; a hang-up started by the peer never waits for
        // hang-up replies.
        setTalkbackState(STA_NORMALSTANDBY);

        //通知app挂机事件
        try {
            JSONObject message = new JSONObject();
            message.put("EVENT_MODULE_NAME", TalkBackBusiness.class.getSimpleName());
            message.put("EVENT_TYPE", "HAND_UP");
            message.put("DEST", GVS_Protocol.addrToStrWithType(currentTalkAddr));
            message.put("TYPE", "HandUp Normal");
            message.put("CALL_TYPE",currentTalkType);
            // The record is built from this call's counters, which are only reset when the next
            // call starts.
            message.put("CALL_RECORD",makeCallRecord());
            TalkBackEvent talkBackEvt = new TalkBackEvent(message);
            EventBus.getDefault().post(talkBackEvt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callUnicastFlag = false;
    }

    /**
     * hand up reply处理逻辑
     */
    private void HandUpReplyDeal(byte[] addr, byte[] data, String destIp, int port) {
        //远程对象中移除对应ip设备
        remoteInfo.remove(destIp);
        // Each reply removes one remote by IP. Only when none remain is the resend timer destroyed
        // and standby entered, so with two remotes it is the second reply that completes the
        // hang-up.
        LogUtil.d(TAG, "handup reply, remote count:" + remoteInfo.getRemoteCount());
        //远程对象为空时，切换回STA_NORMALSTANDBY标准等待，并且清除HANDUPASK_TIMER_NAME计时器
        if (remoteInfo.getRemoteCount() == 0) {
            ExTimerManage.destoryExTimer(HANDUPASK_TIMER_NAME);
            callUnicastFlag = false;
            setTalkbackState(STA_NORMALSTANDBY);
        }
    }

    /**
     * 呼叫应答逻辑处理
     */
    private void callReplyDeal(byte[] addr, byte[] data, String destIp, int port) {
        // Payload layout used here: data[0] equal to 1 turns video on for the replier; data[2]
        // equal to 4 selects 320x240, and any other value selects 640x480.
        if (!hasData(data, 3)) {
            LogUtil.e(TAG, "callReplyDeal: invalid data length");
            return;
        }
        // Destroying the call-ask timer on the first reply means its loop-4 switch to
        // STA_WAIT_PICKASK never runs. The state stays STA_WAIT_CALLREPLY, which the countdown,
        // the pick handler and the hang-up handlers all treat like ringing.
        ExTimerManage.destoryExTimer(CALLASK_TIMER_NAME);

        RemoteInfo.Remote remote = new RemoteInfo.Remote(addr, destIp, false, false);
        //远程设备已存在则忽略当前应答
        if (!remoteInfo.addRemote(remote)) {
            // A repeated reply from a device already listed is ignored.
            return;
        }

        if (data[0] == 1) {
            remoteInfo.setRemoteVideoFlag(destIp, true);
            if (data[2] == 4) {  //视频分辨率类型
                remoteInfo.setRemoteVideoFormate(destIp, "JPEG", 320, 240);
            } else {
                remoteInfo.setRemoteVideoFormate(destIp, "JPEG", 640, 480);
            }
        }

        //设置视频格式、宽高
        if (data[2] == 4) {
            remoteInfo.setRemoteVideoFormate(destIp, "JPEG", 320, 240);
        } else {
            remoteInfo.setRemoteVideoFormate(destIp, "JPEG", 640, 480);
        }

        // Ringing and the RINGING event start only with the first remote; later repliers are just
        // added to the list.
        if (remoteInfo.getRemoteCount() == 1) { //只通知在振铃，一个就够了
            ringing(true);

            //振铃通知
            try {
                JSONObject message = new JSONObject();
                message.put("EVENT_MODULE_NAME", TalkBackBusiness.class.getSimpleName());
                message.put("EVENT_TYPE", "RINGING");
                message.put("DEST",GVS_Protocol.addrToStrWithType(currentTalkAddr));
                TalkBackEvent talkBackEvt = new TalkBackEvent(message);
                EventBus.getDefault().post(talkBackEvt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 摘机请求处理逻辑
     */
    private void PickAskDeal(byte[] addr, byte[] data, String destIp, int port) {
        //判断摘机的状态
        switch (getTalkbackState()) {
            // Falls through: the call timer stops, then the ring stops while video sending
            // continues, and audio is switched on for the device that picked up.
            case STA_WAIT_CALLREPLY:     //等待呼叫应答
                ExTimerManage.destoryExTimer(CALLASK_TIMER_NAME);
            case STA_WAIT_PICKASK:          //等待摘机应答
                ringStop(true);
                remoteInfo.setRemoteAudioFlag(destIp, true);
                break;
            // A monitor session becomes a talk. The keep-alive and countdown timers are already
            // running and startCountDown returns early, so the same countdown carries on. It now
            // counts talk seconds because it switches on the state, and mTalkCountDown is still 0,
            // so the talk gets the full 120 seconds.
            case STA_MONITORRING:         //监视中
                break;
            case STA_TALKING:     //通话中
                //通话设备重复的摘机请求，再次回复
                if (ChangNumUtils.bytesCompare(addr, 0, currentTalkAddr, 0, 6)) {
                    GVS_Protocol.sendPickReply(addr, destIp, port);
                }
                return;
            default:
                return;
        }

        //遍历所有remote，给其余设备发送挂机指令
        for (RemoteInfo.Remote remote : remoteInfo.getRemoteList()) {
            // Every other ringing device is told to hang up without a reply, and only the device
            // that picked up stays in remoteInfo.
            if (!remote.getIp().equals(destIp)) {
                GVS_Protocol.sendHandUpAsk(remote.getAddr(), remote.getIp(), GVS_Protocol.COMMON_PORT, 1);
            }
        }
        remoteInfo.removeExcept(destIp);    //只保留摘机设备

        // Without the digital switch, the picker's address becomes the talk address. With the
        // switch on, currentTalkAddr keeps the called address.
        if (!isDigitalSwitch()) {
            System.arraycopy(addr, 0, currentTalkAddr, 0, 6);
        }
        AudioBusiness.getInstance().stopRingtone();
        currentTalkIP = destIp;
        callPickFlag = true;
        setTalkbackState(STA_TALKING);
        // Restarts keep-alive, makes sure the countdown runs and starts audio sending. Video
        // sending was left running by ringStop(true).
        talking();
        GVS_Protocol.sendPickReply(addr, destIp, port);

        //通知app通话事件
        try {
            JSONObject message = new JSONObject();
            message.put("EVENT_MODULE_NAME", TalkBackBusiness.class.getSimpleName());
            message.put("EVENT_TYPE", "TALKING");
            message.put("DEST", GVS_Protocol.addrToStrWithType(currentTalkAddr));
            TalkBackEvent talkBackEvt = new TalkBackEvent(message);
            EventBus.getDefault().post(talkBackEvt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 呼叫转移请求处理逻辑
     */
    private void CallTransferAskDeal(byte[] addr, byte[] data, String destIp, int port) {
        // The six data bytes are the new target. The request is acknowledged and the current call
        // is dropped at once. A new call then goes to the target with the transfer flag and the
        // requester's address, so its call asks carry who transferred it.
        if (!hasData(data, 6)) {
            LogUtil.e(TAG, "CallTransferAskDeal: invalid data length");
            return;
        }
        GVS_Protocol.sendTransferReply(addr, destIp, port);
        //将当前呼叫任务取消
        handUp(true,"HandUp Transfer");
        //呼叫转移
        callOutUnicast(data, true, addr, null, null);

        //通知app呼叫转移事件
        try {
            JSONObject message = new JSONObject();
            message.put("EVENT_MODULE_NAME", TalkBackBusiness.class.getSimpleName());
            message.put("EVENT_TYPE", "CALL_TRANSFER");
            message.put("DEST", GVS_Protocol.addrToStrWithType(addr));
            message.put("TRANSFER", GVS_Protocol.addrToStrWithType(data));

            TalkBackEvent talkBackEvt = new TalkBackEvent(message);
            EventBus.getDefault().post(talkBackEvt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 时间同步
     */
    private void TimeCountSyncAskDeal(byte[] addr, byte[] data, String destIp, int port) {
        // Replies with the seconds left in the current phase. For example, 12 elapsed ring seconds
        // gives 30 - 12 = 18. Other states, including suspend, send no reply.
        int remainSec = 0;
        switch (getTalkbackState()) {
            case STA_WAIT_CALLREPLY:    //等待呼叫应答
            case STA_WAIT_PICKASK:          //等待摘机应答
                remainSec = RING_TIMEOUT_MAX - mRingCountDown;
                break;
            case STA_TALKING:  //通话中
                remainSec = TALK_TIMEOUT_MAX - mTalkCountDown;
                break;
            case STA_MONITORRING:  //监视中
                remainSec = MONITOR_TIMEOUT_MAX - mMonitorCountDown;
                break;
            default:
                return;
        }
        GVS_Protocol.sendTimeCountSyncReply(addr, destIp, port, remainSec);
    }

    /**
     * 视频请求处理逻辑
     */
    private void VideoAskDeal(byte[] addr, byte[] data, String destIp, int port) {
        // Only data[0] equal to 1 turns the remote's video on; any other value turns it off. A
        // sender that is not in remoteInfo is ignored.
        if (!hasData(data, 1)) {
            LogUtil.e(TAG, "VideoAskDeal: invalid data length");
            return;
        }
        RemoteInfo.Remote remote = remoteInfo.remoteFind(destIp);
        if (remote != null) {
            if (data[0] == 1) {
                remote.setVideoFlag(true);
            } else {
                remote.setVideoFlag(false);
            }
        }
    }

    /**
     * 监测拦截状态应答
     */
    private void InsceptStatReplyDeal(byte[] addr, byte[] data, String destIp, int port) {
        if (!hasData(data, 1)) {
            LogUtil.e(TAG, "InsceptStatReplyDeal: invalid data length");
            return;
        }
        // Any sender whose type byte is not 0x12 is counted as the guard unit.
        if (data[0] == 1) {  //拦截
            if (addr[0] == 0x12) {
                LogUtil.d(TAG, "Guard has setted interception...");
                guardInterceptFlag = INTERCEPT_SET;
            } else {
                LogUtil.d(TAG, "GuardUnit has setted interception...");
                guardUintInterceptFlag = INTERCEPT_SET;
            }
        } else {    //未拦截
            if (addr[0] == 0x12) {
                LogUtil.d(TAG, "Guard do not set interception...");
                // A "not set" answer only replaces no-answer. The check sends three asks, so an
                // earlier "set" answer from the same kind of device is never undone by a later
                // one.
                if(guardInterceptFlag == INTERCEPT_NO_ANSWER) {
                    guardInterceptFlag = INTERCEPT_NON;
                }
            } else {
                LogUtil.d(TAG, "GuardUnit do not set interception...");
                if(guardUintInterceptFlag == INTERCEPT_NO_ANSWER) {
                    guardUintInterceptFlag = INTERCEPT_NON;
                }
            }
        }
    }

    // 呼叫转向请求处理
    private void CallTurnAskDeal(byte[] addr, byte[] data, String destIp, int port) {
        // The request is acknowledged, the current call dropped at once, and the call goes to
        // interceptAddr, the target of the last intercept check. DEST in the event is read after
        // callOutUnicast, which copies that target into currentTalkAddr when it places the call.
        GVS_Protocol.sendCallTurnReply(addr, destIp, port);
        //挂断当前呼叫
        handUp(true,"HandUp Turn");
        //继续呼叫拦截目标地址
        callOutUnicast(interceptAddr, false, null, null, null);

        //通知app呼叫转向事件
        try {
            JSONObject message = new JSONObject();
            message.put("EVENT_MODULE_NAME", TalkBackBusiness.class.getSimpleName());
            message.put("EVENT_TYPE", "CALL_TURN");
            message.put("DEST", GVS_Protocol.addrToStrWithType(currentTalkAddr));
            message.put("TURN", GVS_Protocol.addrToStrWithType(interceptAddr));

            TalkBackEvent talkBackEvt = new TalkBackEvent(message);
            EventBus.getDefault().post(talkBackEvt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通话暂停通知
     */
    private void CallSuspendAskDeal(byte[] addr, byte[] data, String destIp, int port) {
        // Pausing stops keep-alive and both media streams but leaves the countdown running. The
        // countdown then counts mSuspendCountDown, which is reset only here, and hangs up after
        // SUSPEND_TIMEOUT_MAX seconds.
        GVS_Protocol.sendCallSuspendReply(addr, destIp, port);
        stopHand();
        AudioBusiness.getInstance().stopAudioSend();
        VideoBusiness.getInstance().stopVideoSend();
        mSuspendCountDown = 0;
        setTalkbackState(STA_SUSPEND);

        //通知app暂停事件
        try {
            JSONObject message = new JSONObject();
            message.put("EVENT_MODULE_NAME", TalkBackBusiness.class.getSimpleName());
            message.put("EVENT_TYPE", "SUSPEND");
            message.put("DEST", GVS_Protocol.addrToStrWithType(currentTalkAddr));

            TalkBackEvent talkBackEvt = new TalkBackEvent(message);
            EventBus.getDefault().post(talkBackEvt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通话恢复通知
     */
    private void CallRecoverAskDeal(byte[] addr, byte[] data, String destIp, int port) {
        // Resuming restarts media and keep-alive and resets mTalkCountDown, so the talk gets a
        // fresh 120 seconds. The countdown timer was never stopped during the pause.
        GVS_Protocol.sendCallRecoverReply(addr, destIp, port);
        VideoBusiness.getInstance().startVideoSend(remoteInfo);
        AudioBusiness.getInstance().startAudioSend(remoteInfo);
        startHand();
        mTalkCountDown = 0;
        setTalkbackState(STA_TALKING);

        //通知app通话事件
        try {
            JSONObject message = new JSONObject();
            message.put("EVENT_MODULE_NAME", TalkBackBusiness.class.getSimpleName());
            message.put("EVENT_TYPE", "TALKING");
            message.put("DEST", GVS_Protocol.addrToStrWithType(currentTalkAddr));

            TalkBackEvent talkBackEvt = new TalkBackEvent(message);
            EventBus.getDefault().post(talkBackEvt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测拦截状态，向管理单元机与管理机发起检测
     */
    private void checkInterceptStat(final byte[] addr) {
        //如果不为标准等待，则忙线返回
        if (getTalkbackState() != STA_NORMALSTANDBY) {
            // Only an idle device starts a check; a busy one logs and returns without changing
            // anything.
            LogUtil.w(TAG,"checkInterceptStat: busy!");
            return;
        }

        // The target is saved first because both the asks and the later call read interceptAddr.
        // All four flags start from no-answer and absent.
        System.arraycopy(addr, 0, interceptAddr, 0, 6); //设置检测目标地址
        guardInterceptFlag = INTERCEPT_NO_ANSWER;
        guardUintInterceptFlag = INTERCEPT_NO_ANSWER;
        guardExistFlag = false;
        guardUintExistFlag = false;

        //注册检测计时器，间隔500毫秒，发送3次，第4次处理拦截结果
        ExTimerManage.registerExTimer(CHECK_INTERCEPT_TIMER_NAME, 4, 0, 500,
                new ExTimerManage.TimerRun() {

                    @Override
                    public void run(String name, int loop) {
                        // Loops 1 to 3 each ask the guard unit and the guard about the same
                        // target, so InsceptStatReplyDeal may see up to three answers from each
                        // device.
                        switch (loop) {
                            case 1:
                            case 2:
                            case 3:
                                //同时向管理单元机与管理机发送
                                GVS_Protocol.sendInterceptStatASK(GVS_Protocol.guardUnitAddr, GVS_Protocol.guardUnitIp, GVS_Protocol.COMMON_PORT, addr);
                                GVS_Protocol.sendInterceptStatASK(GVS_Protocol.guardAddr, GVS_Protocol.guardIp, GVS_Protocol.COMMON_PORT, addr);
                                break;
                            // The result is decided under talkBckLock because this callback runs
                            // on the timer's thread.
                            case 4:
                                //同步锁
                                synchronized (talkBckLock) {

                                    //拦截结果处理
                                    interceptResultDeal();
                                }
                                break;
                        }
                    }
                });
        // The state is set after the timer is registered. Intercept answers are only routed to
        // CheckInsceptStatDeal once this state is set.
        setTalkbackState(STA_CHECK_INTERCEPT);
    }

    /**
     * 拦截结果处理
     */
    private void interceptResultDeal() {
        //只在检查拦截状态下处理
        if (getTalkbackState() != STA_CHECK_INTERCEPT) {
            // A hang-up during the check has already left this state and destroyed the timer, so a
            // stale tick does nothing.
            return;
        }

        // Records whether the call went to a guard device rather than straight to the target,
        // which decides whether CALL_TRANSFER is posted.
        boolean transferFlag = false;
        // Guard has no answer: call the guard unit if it intercepts, otherwise call the target.
        // Guard intercepts: call the guard unit if it answered at all, otherwise the guard. Guard
        // answered "not set": call the guard unit only if it intercepts, otherwise the target.
        // Example: guard "set" and guard unit "not set" calls the guard unit.
        if (guardInterceptFlag == INTERCEPT_NO_ANSWER) { //Guard无应答
            guardExistFlag = false;
            if (guardUintInterceptFlag == INTERCEPT_SET) {  //转接GuardUnit
                LogUtil.d(TAG, "Guard not exits and guardUnit has set intercept,call GuardUnit...");
                interceptCallOut(GVS_Protocol.guardUnitAddr);
                guardUintExistFlag = true;
                transferFlag = true;
            } else {
                LogUtil.d(TAG, "Guard not exits and guardunit not exits or not set,just call");
                callOutUnicast(interceptAddr, false, null, null, null);
            }
        } else if (guardInterceptFlag == INTERCEPT_SET) { //Guard设置了拦截
            guardExistFlag = true;
            if (guardUintInterceptFlag != INTERCEPT_NO_ANSWER) { //GuardUnit有应答，则转接GuardUnit
                LogUtil.d(TAG, "Guard has set intercept and GuardUnit is exits,call GuardUnit");
                interceptCallOut(GVS_Protocol.guardUnitAddr);
                guardUintExistFlag = true;
            } else { //GuardUnit无应答，则转接Guard
                LogUtil.d(TAG, "Guard has set intercept and GuardUnit not exits,call Guard...");
                interceptCallOut(GVS_Protocol.guardAddr);
            }
            transferFlag = true;
        } else {
            guardExistFlag = true;
            if (guardUintInterceptFlag == INTERCEPT_SET) { //GuardUnit有拦截，则转接GuardUnit
                LogUtil.d(TAG, "Guard has not set intercept and guardUnit has set intercept,call GuardUnit...");
                interceptCallOut(GVS_Protocol.guardUnitAddr);
                guardUintExistFlag = true;
                transferFlag = true;
            } else {  //都无拦截，直接呼叫
                LogUtil.d(TAG, "Guard has not set intercept and guardunit not exits or not set,just call");
                callOutUnicast(interceptAddr, false, null, null, null);
            }
        }

        // The CALL_TRANSFER event names the target as DEST and the guard unit as TRANSFER,
        // including when the guard itself was called.
        if (transferFlag) {
            try {
                JSONObject message = new JSONObject();
                message.put("EVENT_MODULE_NAME", TalkBackBusiness.class.getSimpleName());
                message.put("EVENT_TYPE", "CALL_TRANSFER");
                message.put("DEST", GVS_Protocol.addrToStrWithType(interceptAddr));
                message.put("TRANSFER", GVS_Protocol.addrToStrWithType(GVS_Protocol.guardUnitAddr));
                TalkBackEvent talkBackEvt = new TalkBackEvent(message);

                EventBus.getDefault().post(talkBackEvt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拦截呼叫
     */
    private void interceptCallOut(byte[] addr) {
        // Also accepted during an intercept check, because interceptResultDeal calls this method
        // from that state.
        if (getTalkbackState() != STA_NORMALSTANDBY && getTalkbackState() != STA_CHECK_INTERCEPT) {
            LogUtil.w(TAG, "talkbackbusiness is busy now!");
            return;
        }

        /** 根据设备类型获取该地址的IP**/
        switch (addr[0]) {
            // Types 0x31 and 0x12 use the known guard IP when the address is that guard's, and
            // ConvertIP otherwise. 0x61 uses a multicast IP. Any other type returns without a log.
            case 0x31:
                currentTalkType = 2;
                if (ChangNumUtils.bytesCompare(GVS_Protocol.guardUnitAddr, 0, addr, 0, 6)) {
                    currentTalkIP = GVS_Protocol.guardUnitIp;
                } else {
                    currentTalkIP = ConvertIP.change_IDToIP(addr);
                }
                break;
            case 0x12:
                currentTalkType = 2;
                if (ChangNumUtils.bytesCompare(GVS_Protocol.guardAddr, 0, addr, 0, 6)) {
                    currentTalkIP = GVS_Protocol.guardIp;
                } else {
                    currentTalkIP = ConvertIP.change_IDToIP(addr);
                }
                break;
            case 0x61:
                currentTalkType = 0;
                currentTalkIP = ConvertIP.getMulticastIP(0x3, addr);
                break;
            default:
                return;
        }

        // A failed IP lookup leaves the state untouched, so nothing is dialled.
        if (currentTalkIP == null) {
            Log.e(TAG, String.format("Call Out:addr %x,%x,%x,%x,%x,%x erro", addr[0], addr[1],
                    addr[2], addr[3], addr[4], addr[5]));
            return;
        }
        LogUtil.d(TAG, String.format("Call Out: %x,%x,%x,%x,%x,%x, ip:%s", addr[0], addr[1],
                addr[2], addr[3], addr[4], addr[5], currentTalkIP));

        /**将需要呼叫的地址赋值给全局变量**/
        System.arraycopy(addr, 0, currentTalkAddr, 0, 6);

        // Marks this as an intercept call, so the guard-unit fallbacks redial as intercept calls.
        interceptFlag = true;
        //自己切换到等待呼叫反馈
        setTalkbackState(STA_WAIT_CALLREPLY);
        //清理对讲数据
        clearTalkBackInfo();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        callTimeMap = df.format(new Date());

        //通知app呼叫事件
        try {
            JSONObject message = new JSONObject();
            message.put("EVENT_MODULE_NAME", TalkBackBusiness.class.getSimpleName());
            message.put("EVENT_TYPE", "CALL_OUT");
            message.put("DEST",GVS_Protocol.addrToStrWithType(currentTalkAddr));

            TalkBackEvent talkBackEvt = new TalkBackEvent(message);
            EventBus.getDefault().post(talkBackEvt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //启动呼叫计时器，间隔1S，发送3次，第4次做超时处理
        ExTimerManage.registerExTimer(CALLASK_TIMER_NAME, 4, 0, 1000, new ExTimerManage.TimerRun() {
            @Override
            public void run(String name, int loop) {
                // Loops 1 to 3 send the intercept ask with sequence numbers 0, 1 and 2 and the
                // saved intercept target. Loop 4 decides under talkBckLock: a recorded reply moves
                // to ringing, silence from the guard unit redials the guard, and anything else
                // hangs up with the busy or no-answer reason.
                switch (loop) {
                    case 1:
                    case 2:
                    case 3:
                        GVS_Protocol.sendInterceptCallAsk(currentTalkAddr, currentTalkIP, GVS_Protocol.COMMON_PORT, currentTalkType,loop-1,false,interceptAddr);
                        break;
                    case 4:
                        synchronized (talkBckLock) {
                            if (remoteInfo.getRemoteCount() > 0) {
                                //设置对讲状态为等待摘机应答
                                setTalkbackState(STA_WAIT_PICKASK);
                                //呼叫管理单元机无应答，改呼管理机
                            } else if (currentTalkAddr[0] == 0x31 &&
                                    ChangNumUtils.bytesCompare(GVS_Protocol.guardUnitAddr, 0, currentTalkAddr, 0, 6)) {
                                // Standby is set first so the redial is accepted. The redial runs
                                // 100 ms later on a separate java.util.Timer thread.
                                setTalkbackState(STA_NORMALSTANDBY);
                                //延时改呼管理机地址
                                Timer timer = new Timer();
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        //检测拦截呼叫
                                        if (interceptFlag) {
                                            interceptCallOut(GVS_Protocol.guardAddr);
                                        } else {
                                            callOutUnicast(GVS_Protocol.guardAddr, false, null, null, null);
                                        }
                                    }
                                };
                                timer.schedule(task, 100);
                            } else {
                                String state = (callBusyFlag) ? "HandUp Busy" : "HandUp No Answer";
                                //呼叫超时，自动挂机
                                handUp(false, state);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * 呼叫
     */
    private void callOut(byte[] addr, boolean transFlag, byte[] address, byte[] analogAddress, byte[] oldAnalogAddr) {

        // Accepts idle and intercept-check states; any other state is refused with only a log.
        if (getTalkbackState() != STA_NORMALSTANDBY && getTalkbackState() != STA_CHECK_INTERCEPT) {
            LogUtil.w(TAG, "talkbackbusiness is busy now!");
            return;
        }

        // Marks a plain call, so handUpAllDev sends a single hang-up to the current peer.
        callUnicastFlag = false;
        switch (addr[0]) {
            case 0x31:
                currentTalkType = 2;
                if (ChangNumUtils.bytesCompare(GVS_Protocol.guardUnitAddr,0, addr,0,6)){
                    // When this device's own type byte is 0x13, a call to the guard unit goes to
                    // the guard instead. The reassigned addr also becomes currentTalkAddr.
                    if (GVS_Protocol.localAddr[0] == 0x13){
                        currentTalkIP = GVS_Protocol.guardIp;
                        addr = GVS_Protocol.guardAddr;
                    }else {
                        currentTalkIP = GVS_Protocol.guardUnitIp;
                    }
                } else {
                    currentTalkIP = ConvertIP.change_IDToIP(addr);
                }
                break;
            case 0x12:
                currentTalkType = 2;
                if (ChangNumUtils.bytesCompare(GVS_Protocol.guardAddr,0,addr,0,6)){
                    currentTalkIP = GVS_Protocol.guardIp;
                } else {
                    currentTalkIP = ConvertIP.change_IDToIP(addr);
                }
                break;
            case 0x61:
                currentTalkType = 0;
                // For analog targets the IP comes from analogAddress if given, else from
                // oldAnalogAddr, else from the target itself.
                if ( analogAddress != null) {
                    currentTalkIP = ConvertIP.getMulticastIP(0x3, analogAddress);
                } else if(oldAnalogAddr != null){
                    currentTalkIP = ConvertIP.getMulticastIP(0x3, oldAnalogAddr);
                } else {
                    currentTalkIP = ConvertIP.getMulticastIP(0x3, addr);
                }
                break;
            default:
                return;
        }
        if (currentTalkIP == null) {
            Log.e(TAG, String.format("Call Out:addr %x,%x,%x,%x,%x,%x erro", addr[0], addr[1],
                    addr[2], addr[3], addr[4], addr[5]));
            return;
        }
        LogUtil.d(TAG, String.format("Call Out: %x,%x,%x,%x,%x,%x, ip:%s", addr[0], addr[1],
                addr[2], addr[3], addr[4], addr[5], currentTalkIP));

        System.arraycopy(addr, 0, currentTalkAddr, 0, 6);
        callTransFlag = transFlag;
        if (transFlag && address != null) {
            System.arraycopy(address, 0, callTransAddr, 0, 6);
        }

        // A plain call, so the guard-unit fallback below redials with callOut instead of as an
        // intercept call.
        interceptFlag = false;
        //设置等待呼叫应答
        setTalkbackState(STA_WAIT_CALLREPLY);
        //清理对讲数据
        clearTalkBackInfo();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        callTimeMap = df.format(new Date());

        //通知app呼叫事件
        try {
            JSONObject message = new JSONObject();
            message.put("EVENT_MODULE_NAME", TalkBackBusiness.class.getSimpleName());
            message.put("EVENT_TYPE", "CALL_OUT");
            message.put("DEST", GVS_Protocol.addrToStrWithType(currentTalkAddr));
            TalkBackEvent talkBackEvt = new TalkBackEvent(message);
            EventBus.getDefault().post(talkBackEvt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //注册呼叫定时器，1S间隔，发送3次，第4次做超时处理
        ExTimerManage.registerExTimer(CALLASK_TIMER_NAME, 4, 0, 1000, new ExTimerManage.TimerRun() {
            @Override
            public void run(String name, int loop) {
                // Same three asks and loop-4 decision as interceptCallOut, except that every loop
                // holds talkBckLock and the asks carry the transfer flag and address.
                synchronized (talkBckLock) {
                    switch (loop) {
                        case 1:
                        case 2:
                        case 3:
                            GVS_Protocol.sendCallAsk(currentTalkAddr, currentTalkIP, GVS_Protocol.COMMON_PORT, currentTalkType, loop - 1,
                                    callTransFlag, callTransAddr);
                            break;
                        case 4:
                            //有设备应答，则切换为等待摘机状态
                            if (remoteInfo.getRemoteCount() > 0) {
                                // 设置对讲状态为等待摘机应答
                                setTalkbackState(STA_WAIT_PICKASK);
                                //呼叫管理单元机无应答，改呼管理机
                            } else if (currentTalkAddr[0] == 0x31 &&
                                    ChangNumUtils.bytesCompare(GVS_Protocol.guardUnitAddr, 0, currentTalkAddr, 0, 6)) {
                                setTalkbackState(STA_NORMALSTANDBY);
                                //延时改呼管理机地址
                                Timer timer = new Timer();
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        //检测拦截呼叫
                                        if (interceptFlag) {
                                            interceptCallOut(GVS_Protocol.guardAddr);
                                        } else {
                                            callOut(GVS_Protocol.guardAddr, false, null, null, null);
                                        }
                                    }
                                };
                                timer.schedule(task, 100);
                            } else { //自动挂机
                                String state = (callBusyFlag) ? "HandUp Busy" : "HandUp No Answer";
                                //发送挂机信号
                                handUp(false,state);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * 单播呼叫
     */
    private void callOutUnicast(final byte[] addr, boolean transFlag, byte[] address, byte[] analogAddress, byte[] oldAnalogAddr) {
        //如果不为标准等待，则挂断返回
        if (getTalkbackState() != STA_NORMALSTANDBY) {
            // Unlike callOut, a busy state is not simply refused: the current call is hung up at
            // once and nothing is dialled. Callers must therefore be in standby to place the call.
            LogUtil.w(TAG, "talkbackbusiness is busy now!");
            handUp(true, "HandUp Interrupt");
            return;
        }

        // Marks the call for the fan-out hang-up in handUpAllDev.
        callUnicastFlag = true;
        switch (addr[0]) {
            case 0x12:
                currentTalkType = 2;
                if (ChangNumUtils.bytesCompare(GVS_Protocol.guardAddr,0,addr,0,6)){
                    currentTalkIP = GVS_Protocol.guardIp;
                } else {
                    currentTalkIP = ConvertIP.change_IDToIP(addr);
                }
                break;
            case 0x31:
                currentTalkType = 2;
                if (ChangNumUtils.bytesCompare(GVS_Protocol.guardUnitAddr,0, addr,0,6)){
                    currentTalkIP = GVS_Protocol.guardUnitIp;
                } else {
                    currentTalkIP = ConvertIP.change_IDToIP(addr);
                }
                break;
            case 0x61:
                currentTalkType = 0;
                if ( analogAddress != null) {
                    currentTalkIP = ConvertIP.getMulticastIP(0x3, analogAddress);
                } else if(oldAnalogAddr != null){
                    currentTalkIP = ConvertIP.getMulticastIP(0x3, oldAnalogAddr);
                } else {
                    currentTalkIP = ConvertIP.getMulticastIP(0x3, addr);
                }
                break;
            default:
                // An unknown type byte is logged and standby is forced.
                LogUtil.e(TAG,"unknow device!-->"+addr[0]);
                setTalkbackState(STA_NORMALSTANDBY);
                return;
        }
        // A null IP dials nothing and leaves the state as it was.
        if (currentTalkIP == null) {
            Log.e(TAG, String.format("Call Out:addr %x,%x,%x,%x,%x,%x erro", addr[0], addr[1],
                    addr[2], addr[3], addr[4], addr[5]));
            return;
        }
        LogUtil.d(TAG, String.format("Call Out: %x,%x,%x,%x,%x,%x, ip:%s", addr[0], addr[1],
                addr[2], addr[3], addr[4], addr[5], currentTalkIP));

        System.arraycopy(addr, 0, currentTalkAddr, 0, 6);
        // The transfer address is copied only when both the flag and the address are given;
        // otherwise callTransAddr keeps its last content.
        callTransFlag = transFlag;
        if (transFlag && address != null) {
            System.arraycopy(address, 0, callTransAddr, 0, 6);
        }

        //设置等待呼叫应答
        setTalkbackState(STA_WAIT_CALLREPLY);
        //清理对讲数据
        clearTalkBackInfo();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        callTimeMap = df.format(new Date());
        //通知app呼叫事件
        try {
            JSONObject message = new JSONObject();
            message.put("EVENT_MODULE_NAME", TalkBackBusiness.class.getSimpleName());
            message.put("EVENT_TYPE", "CALL_OUT");
            message.put("DEST",GVS_Protocol.addrToStrWithType(currentTalkAddr));
            message.put("CALLTYPE",currentTalkType);
            TalkBackEvent talkBackEvt =new TalkBackEvent(message);
            EventBus.getDefault().post(talkBackEvt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //注册呼叫定时器，1S间隔，发送3次，第4次做超时处理
        ExTimerManage.registerExTimer(CALLASK_TIMER_NAME, 4, 0, 1000, new ExTimerManage.TimerRun() {
            @Override
            public void run(String name, int loop) {
                // Loops 1 to 3 send the call ask with sequence number loop-1. An analog target is
                // rung on its four extensions through callOutIS, using analogAddress and then
                // oldAnalogAddr as the IP source. At loop 4, a recorded reply moves to ringing,
                // silence from any 0x31 target redials the guard, and anything else hangs up with
                // the busy or no-answer reason.
                synchronized (talkBckLock) {
                    switch (loop) {
                        case 1:
                        case 2:
                        case 3:
                            if (currentTalkAddr[0] == 0x61) {
                                if (analogAddress != null) {
                                    callOutIS(loop, analogAddress, currentTalkAddr);
                                } else if(oldAnalogAddr != null){
                                    callOutIS(loop, oldAnalogAddr, currentTalkAddr);
                                } else {
                                    callOutIS(loop, null, currentTalkAddr);
                                }
                            } else if ((currentTalkAddr[0] == (byte) 0x34 || currentTalkAddr[0] == (byte) 0x14)) {
                                byte[] mAddr = new byte[6];
                                mAddr[0] = currentTalkAddr[0];
                                for (int i = 0; i < 31; i++) {
                                    mAddr[2] = ChangNumUtils.hexStr2Bytes((i + 1) + "")[0];
                                    String ip = ConvertIP.change_IDToIP(mAddr);
                                    if (ip != null && !ip.equals("")) {
                                        GVS_Protocol.sendCallAsk(mAddr, ip,
                                                GVS_Protocol.COMMON_PORT, currentTalkType, loop - 1, callTransFlag, callTransAddr);
                                    }
                                    PrintUtil.printBufferHex("callOutUnicast", mAddr, 6);
                                    LogUtil.d(TAG, "ip:" + ip);
                                }
                            } else {
                                GVS_Protocol.sendCallAsk(currentTalkAddr, currentTalkIP, GVS_Protocol.COMMON_PORT, currentTalkType, loop - 1,
                                        callTransFlag, callTransAddr);
                                PrintUtil.printBufferHex("callOutUnicast", currentTalkAddr, 6);
                                LogUtil.d(TAG, "ip:" + currentTalkIP);
                            }
                            break;
                        case 4:
                            //有设备应答，则切换为等待摘机状态
                            if (remoteInfo.getRemoteCount() > 0) {
                                // 设置对讲状态为等待摘机应答
                                setTalkbackState(STA_WAIT_PICKASK);
                                //0x31设备无应答，改呼管理机
                            } else if (currentTalkAddr[0] == 0x31) {
                                // Standby lets the delayed callOutUnicast to the guard pass its
                                // state check. The redial runs 100 ms later on a separate
                                // java.util.Timer thread.
                                setTalkbackState(STA_NORMALSTANDBY);
                                //延时改呼管理机地址
                                Timer timer = new Timer();
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        callOutUnicast(GVS_Protocol.guardAddr, false, null, null, null);
                                    }
                                };
                                timer.schedule(task, 100);
                            } else { //自动挂机
                                String state = (callBusyFlag) ? "HandUp Busy" : "HandUp No Answer";
                                //发送挂机信号
                                handUp(false, state);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * 向模拟设备的各分机发送呼叫请求
     */
    private void callOutIS(int loop, byte[] ISAdd, byte[] add) {
        // Rings four extensions by setting byte 5 of the target to 1, 2, 3 and 4. With ISAdd
        // given, one IP is resolved from it and all four asks go there. Without it, each extension
        // address resolves its own IP. An extension with no IP gets no ask.
        if (ISAdd != null) {
            byte[] mISAddr = new byte[6];
            String ip = ConvertIP.change_IDToIP(ISAdd);
            System.arraycopy(add, 0, mISAddr, 0, 6);
            for (int i = 0; i < 4; i++) {
                // Example: target 61 A B C D E is asked as 61 A B C D 01 through 61 A B C D 04,
                // with the other five bytes copied unchanged.
                mISAddr[5] = (byte) (i + 1);
                if (ip != null && !ip.equals("")) {
                    GVS_Protocol.sendCallAsk(mISAddr, ip,
                            GVS_Protocol.COMMON_PORT, currentTalkType, loop - 1, callTransFlag, callTransAddr);
                }
                PrintUtil.printBufferHex("callOutUnicast", add, 6);
                LogUtil.d(TAG, "ip:" + ip);
            }
        } else {
            byte[] mISAddr = new byte[6];
            System.arraycopy(add, 0, mISAddr, 0, 6);
            for (int i = 0; i < 4; i++) {
                mISAddr[5] = (byte) (i + 1);
                String ip = ConvertIP.change_IDToIP(mISAddr);
                if (ip != null && !ip.equals("")) {
                    GVS_Protocol.sendCallAsk(mISAddr, ip,
                            GVS_Protocol.COMMON_PORT, currentTalkType, loop - 1, callTransFlag, callTransAddr);
                }
                PrintUtil.printBufferHex("callOutUnicast", mISAddr, 6);
                LogUtil.d(TAG, "ip:" + ip);
            }
        }
    }

    /**
     * 对讲挂机
     */
    private void handUp(boolean immediate, String type) {
        // ret stays true unless an intercept check is being cancelled; no peer has been called yet
        // in that case, so no hang-up is sent.
        boolean ret = true;
        LogUtil.d(TAG,"handUp...");
        switch(getTalkbackState()){
            // Each active state first stops its own timers, ring and media before the common
            // hang-up below.
            case STA_WAIT_CALLREPLY:
                ExTimerManage.destoryExTimer(CALLASK_TIMER_NAME);
                ringStop(false);
                break;
            case STA_MONITORRING:
                monitorStop();
                break;
            case STA_WAIT_PICKASK:
                ringStop(false);
                break;
            case STA_TALKING:
                talkStop();
                break;
            // A second hang-up while waiting for replies gives up the wait at once: remotes are
            // cleared and standby entered, with no HAND_UP event.
            case STA_WAIT_HANDUPREPLY:
                ExTimerManage.destoryExTimer(HANDUPASK_TIMER_NAME);
                remoteInfo.remoteClear();
                setTalkbackState(STA_NORMALSTANDBY);
                return;
            case STA_CHECK_INTERCEPT:
                ExTimerManage.destoryExTimer(CHECK_INTERCEPT_TIMER_NAME);
                setTalkbackState(STA_NORMALSTANDBY);
                ret = false;
                break;
            case STA_SUSPEND:
                suspendStop();
                break;
            case STA_WAIT_ANALOG_RADIO_REPLY:
                //移除模拟转换计时器
                ExTimerManage.destoryExTimer(TIMER_ANALOG_TRANSFER_ASK);
                ringStop(false);
                break;
            // In the idle state nothing is done and no event is posted.
            default:
                return;
        }

        if(ret){
            // Immediate: remotes are forgotten, a no-reply hang-up (flag 1) is sent and standby
            // entered at once. Otherwise flag 0 is sent and the device waits in
            // STA_WAIT_HANDUPREPLY, where each hang-up reply removes one remote.
            if (immediate) {
                remoteInfo.remoteClear();
                handUpAllDev("HandUpUnicast2", GVS_Protocol.COMMON_PORT,1);
                setTalkbackState(STA_NORMALSTANDBY);
            } else {
                setTalkbackState(STA_WAIT_HANDUPREPLY);
                GVS_Protocol.sendHandUpAsk(currentTalkAddr, currentTalkIP, GVS_Protocol.COMMON_PORT,0);

                //注册定时器，发送3次挂机请求，第4次超时切回standby
                ExTimerManage.registerExTimer(HANDUPASK_TIMER_NAME, 4,0,500, new ExTimerManage.TimerRun() {
                    @Override
                    public void run(String name, int loop) {
                        synchronized (talkBckLock) {
                            // Three resends through handUpAllDev, then loop 4 forces standby
                            // whether or not every remote has replied.
                            switch (loop) {
                                case 1:
                                case 2:
                                case 3:
                                    handUpAllDev("HandUpUnicast3", GVS_Protocol.COMMON_PORT, 0);
                                    break;
                                case 4:
                                    LogUtil.w(TAG, "wait handup reply timeout!");
                                    remoteInfo.remoteClear();
                                    callUnicastFlag = false;
                                    setTalkbackState(STA_NORMALSTANDBY);
                                    break;
                            }
                        }
                    }
                });
            }
        }
        // The event is posted for every state except idle and a repeated hang-up, so cancelling an
        // intercept check also reports HAND_UP.
        try {
            JSONObject message = new JSONObject();
            message.put("EVENT_MODULE_NAME", TalkBackBusiness.class.getSimpleName());
            message.put("EVENT_TYPE", "HAND_UP");
            message.put("DEST",GVS_Protocol.addrToStrWithType(currentTalkAddr));
            message.put("TYPE",type);
            message.put("CALL_TYPE",currentTalkType);
            message.put("CALL_RECORD",makeCallRecord());
            TalkBackEvent talkBackEvt =new TalkBackEvent(message);
            EventBus.getDefault().post(talkBackEvt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 对讲挂机 各种设备不同处理
     */
    private void handUpAllDev(String tag,int port,int flag){
        // After an analog unicast call, each of the four extensions (byte 5 set to 1 to 4) gets
        // its own hang-up at its own IP on the common port. A call that is not unicast sends one
        // hang-up to the current peer on the given port.
        if (callUnicastFlag && currentTalkAddr[0] == (byte) 0x61) {
            byte[] mAddr = new byte[6];
            System.arraycopy(currentTalkAddr, 0, mAddr, 0, 6);
            for (int i = 0; i < 4; i++) {
                mAddr[5] = (byte) (i + 1);
                String ip = ConvertIP.change_IDToIP(mAddr);
                if (ip != null && !ip.equals("")) {
                    GVS_Protocol.sendHandUpAsk(mAddr, ip,GVS_Protocol.COMMON_PORT,
                            flag);
                }
                PrintUtil.printBufferHex(tag, mAddr, 6);
                LogUtil.d(TAG, "ip:" + ip);
            }
        } else if (callUnicastFlag) {
            if (currentTalkAddr[0] == (byte) 0x34 || currentTalkAddr[0] == (byte) 0x14) {
                byte[] mAddr = new byte[6];
                mAddr[0] = currentTalkAddr[0];
                for (int i = 0; i < 31; i++) {
                    mAddr[2] = ChangNumUtils.hexStr2Bytes((i + 1) + "")[0];
                    String ip = ConvertIP.change_IDToIP(mAddr);
                    if (ip != null && !ip.equals("")) {
                        GVS_Protocol.sendHandUpAsk(mAddr, ip,GVS_Protocol.COMMON_PORT, flag);
                    }
                    PrintUtil.printBufferHex("callOutUnicast", mAddr, 6);
                    LogUtil.d(TAG, "ip:" + ip);
                }
            }
        } else {
            GVS_Protocol.sendHandUpAsk(currentTalkAddr, currentTalkIP, port,flag);
        }
    }

    /**
     * 解锁
     */
    private void unlock(String ip,byte [] addr,int lockNum){
        // Address check: for a 0x12 or 0x31 peer, the type bytes must match. Otherwise any
        // requester passes when idle or when ChangNumUtils.isEmptyByte reports the stored address
        // empty. In all other cases the first five bytes must match, or only the first three with
        // the digital switch on.
        if (currentTalkAddr[0]!=0x31&&currentTalkAddr[0]!=0x12) {
            if(!(ChangNumUtils.isEmptyByte(currentTalkAddr) || getTalkbackState() == STA_NORMALSTANDBY)){
                if (!isDigitalSwitch()) {
                    if (!ChangNumUtils.bytesCompare(addr, 0, currentTalkAddr, 0, 5)) {
                        LogUtil.e(TAG,"unlock addr is nomatch!");
                        PrintUtil.printBufferHex("dest:",addr,6);
                        return;
                    }
                } else {
                    if (!ChangNumUtils.bytesCompare(addr, 0, currentTalkAddr,
                            0, 3)) {
                        return;
                    }
                }
            }
        } else {
            if (currentTalkAddr[0] != addr[0]) {
                return;
            }
        }
        LogUtil.d("UNLOCK_TAG", "unlock ip:" + ip + "===lockNum:" + lockNum);

        int secs = 5;

        // Set before the state check, so it is recorded even when the state below returns without
        // a reply.
        unLocked = true;

        // Unlocking cuts the remaining phase to five seconds. For example, 10 elapsed ring seconds
        // becomes 25, leaving 5, while 27 elapsed keeps the 3 that remain. In standby, only the
        // reply and a five-second sync go out.
        switch(getTalkbackState()){
            case STA_NORMALSTANDBY:
                break;
            case STA_WAIT_CALLREPLY:     //等待呼叫应答
            case STA_WAIT_PICKASK:          //等待摘机应答
                // 剩余时间多于5秒，则缩短为5秒
                if(mRingCountDown < 25) {
                    mRingCountDown = 25;
                } else {
                    secs = RING_TIMEOUT_MAX - mRingCountDown;
                }
                break;
            case STA_MONITORRING:         //监视中
                // 剩余时间多于5秒，则缩短为5秒
                if(mMonitorCountDown < 25) {
                    mMonitorCountDown = 25;
                } else {
                    secs = MONITOR_TIMEOUT_MAX - mMonitorCountDown;
                }
                break;
            case STA_TALKING:     //通话中
                // 剩余时间多于5秒，则缩短为5秒
                if(mTalkCountDown < 115) {
                    mTalkCountDown = 115;
                } else {
                    secs = TALK_TIMEOUT_MAX - mTalkCountDown;
                }
                break;
            // The suspended, hang-up-wait, intercept-check and analog-conversion states ignore
            // unlock requests.
            default:
                return;
        }


        LogUtil.d("UNLOCK_TAG", "sendUnlockReply" + lockNum);
        // The reply goes to the requester's IP, and the time sync carrying the shortened seconds
        // goes to the current peer.
        GVS_Protocol.sendUnlockReply(addr, ip,GVS_Protocol.COMMON_PORT,1);

        GVS_Protocol.sendTimeCountSyncReply(currentTalkAddr,currentTalkIP,GVS_Protocol.COMMON_PORT,secs);

        // 通知app解锁
        try {
            JSONObject message = new JSONObject();
            message.put("EVENT_MODULE_NAME", TalkBackBusiness.class.getSimpleName());
            message.put("EVENT_TYPE", "UNLOCK");
            message.put("DEST", GVS_Protocol.addrToStrWithType(addr));
            message.put("LOCK_NUM",lockNum);
            TalkBackEvent talkBackEvt = new TalkBackEvent(message);
            EventBus.getDefault().post(talkBackEvt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //计时器值初始化
    private void clearTalkBackInfo(){
        // Resets the per-call fields before a new call or monitor session. mSuspendCountDown and
        // the keep-alive miss counter are reset elsewhere. callTimeMap is blanked here, so callers
        // must set the start time afterwards.
        callBusyFlag = false;
        //是否被摘机
        callPickFlag = false;
        mRingCountDown = 0;
        mTalkCountDown = 0;
        mMonitorCountDown = 0;
        callTime = 0;
        talkTimeLong = 0;
        unLocked = false;
        //抓拍赋值
        snapFlag = false;
        snapPicName = "";

        //呼叫时间
        callTimeMap = "";
    }

    /**
     * 启动hand计时器
     */
    private void startHand(){
        LogUtil.d(TAG,"startHand...");
        mHandTimeOutCount = 0;
        // Registered with a count of 0 and a 2000 ms delay and period. Each tick counts a miss and
        // sends a keep-alive, and HandAskDeal or HandReplyDeal clear the count. Example: after six
        // unanswered ticks the count 6 exceeds HAND_TIMEOUT_MAX 5, and the call hangs up and waits
        // for replies.
        ExTimerManage.registerExTimer(HAND_TIMER_NAME, 0,2000,2000, new ExTimerManage.TimerRun() {
            @Override
            public void run(String name, int loop) {
                synchronized (talkBckLock) {
                    mHandTimeOutCount++;
                    // 多次未响应则断开
                    if (mHandTimeOutCount > HAND_TIMEOUT_MAX) {
                        LogUtil.e(TAG, "hand timeout");
                        handUp(false,"HandUp Disconnected");
                    } else {
                        GVS_Protocol.sendHandAsk(currentTalkAddr, currentTalkIP, GVS_Protocol.COMMON_PORT);
                    }
                }
            }
        });
    }

    private void stopHand(){
        ExTimerManage.destoryExTimer(HAND_TIMER_NAME);
    }

    /**
     * 启动倒计时，每秒累加，达到当前状态最大值时超时挂机
     */
    private void startCountDown(){
        //已注册则返回
        if(ExTimerManage.exTimers_find(COUNTDOWN_TIMER_NAME) != null){
            // One timer serves every phase. An existing timer keeps running with its counters,
            // which is how ringing passes into talking without a restart.
            return;
        }

        LogUtil.d(TAG,"startCountDown...");
        mHandTimeOutCount = 0;
        // Ticks once per second. Each tick counts one second for the current state and reports the
        // seconds left.
        ExTimerManage.registerExTimer(COUNTDOWN_TIMER_NAME, 0,1000,1000, new ExTimerManage.TimerRun()
        {
            @Override
            public void run(String name, int loop) {
                synchronized (talkBckLock) {
                    String countEventType="";
                    int loopCount=0,maxLoopCount=30;
                    // States without a timed phase, such as waiting for hang-up replies, skip the
                    // tick without counting or reporting.
                    switch(getTalkbackState()){
                        case STA_WAIT_CALLREPLY:     //等待呼叫应答
                        case STA_WAIT_PICKASK:          //等待摘机应答
                            countEventType="RING_COUNT";
                            mRingCountDown++;
                            //呼叫时间
                            callTime++;
                            //抓拍
                            if(callTime ==3 && !snapFlag){
                                // The snapshot is taken in the third ring second, once per call.
                                snapFlag = true;
                                snapPic();
                            }
                            loopCount = mRingCountDown;
                            maxLoopCount=RING_TIMEOUT_MAX;

                            // 呼叫管理单元机25秒无摘机且未开锁，改呼管理机
                            if (currentTalkAddr[0] == 0x31 &&
                                    ChangNumUtils.bytesCompare(GVS_Protocol.guardUnitAddr,0,currentTalkAddr,0,6)
                                    && loopCount >= 25 && !unLocked) {
                                // After 25 ring seconds to the guard unit with no unlock, the call
                                // moves to the guard. A plain call redials it directly. An
                                // intercept call redials it only if the guard answered the check;
                                // otherwise the ring runs on to 30 seconds. The return skips this
                                // tick's countdown event.
                                LogUtil.d(TAG,"no pick, change to guard...");
                                if (!interceptFlag) { //如果没有设置拦截
                                    handUp(true,"HandUp Turn");
                                    callOutUnicast(GVS_Protocol.guardAddr, false, null, null, null);
                                    return;
                                } else if (guardExistFlag) {
                                    handUp(true,"HandUp Turn");
                                    interceptCallOut(GVS_Protocol.guardAddr);
                                    return;
                                }
                            }

                            break;
                        case STA_MONITORRING:         //监视中
                            countEventType="MONITOR_COUNT";
                            mMonitorCountDown++;
                            loopCount = mMonitorCountDown;

                            maxLoopCount=MONITOR_TIMEOUT_MAX;
                            break;
                        case STA_TALKING:     //通话中
                            countEventType="TALK_COUNT";
                            mTalkCountDown++;
                            //通话时长
                            talkTimeLong++;
                            //抓拍
                            if(!snapFlag){
                                // A call answered before the third ring second is still snapped on
                                // its first talk second.
                                snapFlag = true;
                                snapPic();
                            }
                            loopCount = mTalkCountDown;

                            maxLoopCount=TALK_TIMEOUT_MAX;
                            break;
                        case STA_SUSPEND:
                            countEventType="SUSPEND_COUNT";
                            mSuspendCountDown++;
                            loopCount = mSuspendCountDown;
                            maxLoopCount=SUSPEND_TIMEOUT_MAX;
                            break;
                        default:
                            return;
                    }

                    //超时处理
                    if (loopCount >= maxLoopCount) {
                        // Example: ring tick 12 reports COUNT 18. Tick 30 reaches
                        // RING_TIMEOUT_MAX, and the call hangs up with "HandUp TimeOut" and waits
                        // for replies.
                        LogUtil.d(TAG,"count down timeout");
                        handUp(false,"HandUp TimeOut");
                    } else {
                        loopCount = maxLoopCount - loopCount;
                        LogUtil.d(TAG,"count down:"+loopCount);

                        //通知app倒计时事件
                        try {
                            //倒计时时间
                            JSONObject message = new JSONObject();
                            message.put("EVENT_MODULE_NAME", TalkBackBusiness.class.getSimpleName());
                            message.put("EVENT_TYPE", countEventType);
                            // DEST here is the raw byte array, unlike the typed address text used
                            // in the other events.
                            message.put("DEST",currentTalkAddr);
                            message.put("COUNT",loopCount);
                            TalkBackEvent talkBackEvt =new TalkBackEvent(message);
                            EventBus.getDefault().post(talkBackEvt);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void stopCountDown(){
        ExTimerManage.destoryExTimer(COUNTDOWN_TIMER_NAME);
    }

    private void monitorring(){
        startHand();
        startCountDown();
        //启动视频发送
        VideoBusiness.getInstance().startVideoSend(remoteInfo);
        //启动音频发送
        AudioBusiness.getInstance().startAudioSend(remoteInfo);
    }

    private void monitorStop(){
        stopHand();
        stopCountDown();
        VideoBusiness.getInstance().stopVideoSend();
        AudioBusiness.getInstance().stopAudioSend();
    }

    /**
     * Starts keep-alive, the countdown, the ring tone and video sending. Audio sending starts only
     * when the call is picked.
     */
    private void ringing(boolean audioFlag){
        LogUtil.d(TAG,"ringing...");
        startHand();
        startCountDown();
        //启动铃声
        AudioBusiness.getInstance().startRing();
        //启动视频发送
        VideoBusiness.getInstance().startVideoSend(remoteInfo);
    }

    /**
     * pickedFlag true keeps video sending, because a picked call continues into talking with the
     * same video stream.
     */
    private void ringStop(boolean pickedFlag){
        stopHand();
        stopCountDown();
        AudioBusiness.getInstance().stopRing();
        if(!pickedFlag) {
            // 如果没有摘机，停止视频发送  已摘机则保留
            VideoBusiness.getInstance().stopVideoSend();
        }
    }

    private void talking(){
        startHand();
        startCountDown();
        //启动音频发送
        AudioBusiness.getInstance().startAudioSend(remoteInfo);
    }

    private void talkStop(){
        stopHand();
        stopCountDown();
        AudioBusiness.getInstance().stopAudioSend();
        VideoBusiness.getInstance().stopVideoSend();
    }

    /**
     * A suspended call has its media already stopped, so only the timers are stopped here.
     */
    private void suspendStop(){
        stopHand();
        stopCountDown();
    }

    /**
     * 抓拍
     */
    private void snapPic() {
        LogUtil.d(TAG,"talkBack snapPic...");
        SnapPicRequestBean talkbackBean = new SnapPicRequestBean();
        //抓拍次数
        talkbackBean.timeOutCount = 3;
        talkbackBean.customParameter = null;
        //抓拍结果回调
        talkbackBean.iSnaPicCallBack = new ISnapPicCallBack() {
            @Override
            public void onSnapPicResult(boolean isSuccess, String snapShotName, Object object) {
                LogUtil.d(TAG,"talkBack snapPic-->"+isSuccess+" "+snapShotName);
                //记录抓拍图片名称
                snapPicName = snapShotName;
            }
        };
        // The picture name arrives through the callback. A record built before the callback runs
        // has an empty picture name.
        SnapPicBusiness.getInstance().snapPic(talkbackBean);
    }

    /**
     * 生成通话记录
     */
    private CallRecord makeCallRecord(){
        CallRecord callRecord = new CallRecord();
        // Reads the per-call fields as they stand, so it must run before clearTalkBackInfo starts
        // the next call.
        callRecord.setSourceAddr(GVS_Protocol.addrToStrWithType(GVS_Protocol.localAddr));
        callRecord.setDestAddr(GVS_Protocol.addrToStrWithType(currentTalkAddr));
        byte[] dest = currentTalkAddr;
        // For analog and guard-type peers, the room number is the text after ':' in the typed
        // address; other types get an empty room number.
        if (dest[0] == 0x61) {
            callRecord.setRoomNumber(callRecord.getDestAddr().split(":")[1]);
        } else if (dest[0] == 0x31 || dest[0] == 0x12) {
            callRecord.setRoomNumber(callRecord.getDestAddr().split(":")[1]);
        } else {
            callRecord.setRoomNumber("");
        }

        //是否抓拍
        callRecord.setSnapFlag(snapFlag);
        //抓拍图片名称
        callRecord.setPicName(snapPicName);
        //是否被摘机
        callRecord.setPickFlag(callPickFlag);
        //呼叫时长
        callRecord.setCallTimeLong(callTime);
        //是否开锁
        callRecord.setUnLocked(unLocked);
        //通话时长
        callRecord.setTalkTimeLong(talkTimeLong);
        //呼叫时间字符串
        callRecord.setCallTime(callTimeMap);
        //对讲类型
        callRecord.setCallType(currentTalkType);
        return callRecord;
    }
}
