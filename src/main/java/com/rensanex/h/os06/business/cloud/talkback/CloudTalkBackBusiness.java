/*
 * Runs one cloud intercom session at a time as a state machine: it places outgoing calls to the
 * app accounts bound to a room, answers monitor requests from apps, and opens the door after a
 * random-and-key check. User actions arrive as TalkBackEvent posts handled by onMoonEvent. Raw
 * cloud messages come in through callbackCommandData and go to CloudTalkBackDataParsing, which is
 * registered to hand parsed beans back through cloudRecvDeal; that method sends each bean to the
 * handler for the current state. Handlers reply through CloudTalkBackProtocol, start or stop the
 * ring, countdown and media connection, and post TalkBackEvent updates on EventBus.
 * cloudTalkbackState, the account and destination lists and the counters are shared with
 * ExTimerManage callbacks, and every change to them is meant to happen while holding
 * cloudTalkbackLock.
 */
package com.rensanex.h.os06.business.cloud.talkback;

import com.rensanex.general.audio.PAControl;
import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.bean.CallRecord;
import com.rensanex.h.os06.business.cloud.server.CloudFunctionManager;
import com.rensanex.h.os06.business.cloud.server.CloudServeBussiniss;
import com.rensanex.h.os06.business.cloud.server.bean.AppAccountBean;
import com.rensanex.h.os06.business.cloud.server.bean.AppAccountsResultBean;
import com.rensanex.h.os06.business.cloud.server.bean.LoginResultBean;
import com.rensanex.h.os06.business.cloud.transmission.ICloudDataListener;
import com.rensanex.h.os06.business.cloud.transmission.IConnectStateListener;
import com.rensanex.h.os06.business.cloud.transmission.modules.ICloudInterface;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.presenter.TalkBackEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the parser's receive callback, the connection-state listener and the command-data
 * listener, so one instance sees parsed commands, media channel changes and raw messages.
 */
public class CloudTalkBackBusiness implements CloudTalkBackDataParsing.CloudRecvCallback, IConnectStateListener, ICloudDataListener {
    /**
     * Used as the log tag. The simple class name is also the EVENT_MODULE_NAME that onMoonEvent
     * filters on and that every posted event carries.
     */
    private final String TAG = CloudTalkBackBusiness.class.getSimpleName();
    private static CloudTalkBackBusiness instance = null;

    /**
     * Own cloud user id, set by OnEventLogin. It is the sender argument of every protocol message,
     * so calls placed before login go out with an empty sender.
     */
    private String localAccount = "";

    public static final int CLOUD_STA_NORMALSTANBY = 0;   //空闲态
    public static final int CLOUD_STA_MONITORING = 1;     //监视态
    public static final int CLOUD_STA_WAITCALLREPLY = 2;     //等待呼叫响应
    public static final int CLOUD_STA_WAITPICKASK = 3;   //对讲态，等待摘机
    public static final int CLOUD_STA_CALLING = 4;   //通话中
    public static final int CLOUD_STA_WAITHANDUPREPLY = 5; //等待挂机应答
    /**
     * Set while the room's app accounts are being fetched. cloudRecvDeal has no case for this
     * state, so any cloud message arriving meanwhile is ignored.
     */
    public static final int CLOUD_STA_GETAPPACCOUNT = 6; //获取主叫APP账号

    private CloudTalkBackDataParsing cloudTalkBackDataParsing = null;
    private ICloudInterface iCloudInterface = null;
    private ICloudTalkBack iCloudTalkBack = null;

    /**
     * Tick limits for the shared countdown timer. When the counter for the current state reaches
     * its limit, the session is hung up with "HandUp TimeOut".
     */
    private final int RING_TIMEOUT_MAX = 30;
    private final int TALK_TIMEOUT_MAX = 120;
    private final int MONITOR_TIMEOUT_MAX = 30;
    /**
     * Each counter only advances in its own state. unlockAskDeal may push a counter forward to
     * shorten the time left.
     */
    private int mRingCountDown;
    private int mTalkCountDown;
    private int mMonitorCountDown;
    /**
     * callTime counts ticks spent ringing and talkTimeLong counts ticks spent talking. Both are
     * copied into the CallRecord built at hang-up.
     */
    private int callTime;
    private int talkTimeLong;
    /**
     * These names identify the timers in ExTimerManage. Destroying a timer by name is how a state
     * change cancels its pending retries.
     */
    private final String CLOUD_COUNTDOWN_TIMER_NAME = "Cloud_TalkBack_CountDown";
    private final String CLOUD_CALLASK_TIMER_NAME = "Cloud_TalkBack_CallAsk";
    private final String CLOUD_HANDUPASK_TIMER_NAME = "Cloud_TalkBack_HandUp";

    private int cloudTalkbackState = CLOUD_STA_NORMALSTANBY;
    /**
     * Guards the state, lists and counters below. Timer callbacks, EventBus background delivery
     * and cloud callbacks can all reach the same fields.
     */
    private Object cloudTalkbackLock = new Object();
    /**
     * Every handler compares the sessionId of an incoming message against this value. A new random
     * UUID is made for each outgoing call, and the peer's id is adopted for a monitor. It is null
     * until the first session starts.
     */
    private String cloudTalkbackSessionId = null;
    /**
     * App accounts that are called and receive hang-ups. It is filled from the server's account
     * lookup and shrinks as peers hang up.
     */
    private List<AppAccountBean> appAcountList = new ArrayList<>();
    /**
     * Peers that have actually joined the session. Call replies of "ok" and monitor requests add
     * to it. After a pick, only the picking peer is left, so index 0 is the active peer in the
     * calling and monitoring states.
     */
    private List<CloudRemoteInfo> cloudTalkbackDests = new ArrayList<>();
    /**
     * One outstanding unlock challenge per account. A new randomAsk replaces the old one, and a
     * successful unlock removes it.
     */
    private List<RandomItem> randomList = new ArrayList<>();
    /**
     * When false, incoming monitor requests in standby are answered "busy". Outgoing calls are not
     * checked against it.
     */
    private boolean talkbackEnableFlag = true;
    private String currentDestAddr;
    private String currentRoomNumber;
    /**
     * 0 for an outgoing call and 6 for an incoming monitor. makeCallRecord uses it to decide which
     * side is the source.
     */
    private int currentTalkType;
    /**
     * Set when any called account replies "busy". With no accepting peer, the call-ask timer then
     * ends the call as "HandUp Busy" rather than "HandUp No Answer".
     */
    private boolean destBusyFlag = false;
    private boolean unLocked = false;
    private boolean callPickFlag = false;
    /**
     * Start time of the session as "yyyy-MM-dd HH:mm:ss", stored as the call time of the record.
     */
    private String callTimeMap = "";

    /**
     * Pairs an account with the random string last issued to it by randomAskDeal.
     */
    private class RandomItem {
        public String account;
        public String random;

        public RandomItem(String account, String random) {
            this.account = account;
            this.random = random;
        }
    }


    /**
     * Lazily creates the single instance under the class monitor, so concurrent first calls still
     * build only one object.
     */
    public static CloudTalkBackBusiness getInstance() {
        synchronized (CloudTalkBackBusiness.class) {
            if (instance == null) {
                instance = new CloudTalkBackBusiness();
            }
            return instance;
        }
    }


    /**
     * Construction registers this object on the default EventBus and as the parser's receive
     * callback, so the instance starts receiving events and commands as soon as getInstance first
     * runs.
     */
    private CloudTalkBackBusiness() {
        cloudTalkBackDataParsing = CloudTalkBackDataParsing.getInstance();
        EventBus.getDefault().register(this);
        cloudTalkBackDataParsing.setRecvCallback(this);
    }

    /**
     * Parses a dotted six-part address into six bytes. For each part it keeps index 1 of what
     * ChangNumUtils.hexStr2Bytes returns. Any other number of parts is logged and gives null.
     */
    private byte[] addrStringToByte(String str) {
        byte[] bytes = new byte[6];
        String[] strs = str.split("\\.");

        if (strs.length != 6) {
            LogUtil.d(TAG, "addr split:" + strs.length);
            return null;
        }

        for (int i=0;i<6;i++) {
            bytes[i] = ChangNumUtils.hexStr2Bytes(strs[i])[1];
        }

        return bytes;
    }


    /**
     * The argument must be non-null because it is dereferenced right away. It is registered for
     * both command data and connection state, and also handed to CloudTalkBackProtocol so that
     * outgoing messages use the same interface.
     */
    public void setiCloudInterface(ICloudInterface iCloudInterface) {
        this.iCloudInterface = iCloudInterface;
        this.iCloudInterface.addCloudDataListener(this);
        this.iCloudInterface.addConnectStateListener(this);
        CloudTalkBackProtocol.setiCloudInterface(iCloudInterface);
    }

    public void setiCloudTalkBack(ICloudTalkBack iCloudTalkBack) {
        this.iCloudTalkBack = iCloudTalkBack;
    }


    public int getCloudTalkbackState() {
        return cloudTalkbackState;
    }

    public void setTalkbackEnableFlag(boolean talkbackEnableFlag) {
        this.talkbackEnableFlag = talkbackEnableFlag;
    }

    /**
     * Runs on the main thread and only records the logged-in user id. No session state is touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventLogin(LoginResultBean loginResultBean) {
        localAccount = loginResultBean.getUserId();
        LogUtil.d(TAG, "cloud local account:" + localAccount);
    }

    /**
     * Handles user requests posted with this class's module name. Events that this class posts
     * itself (CALL_OUT, RINGING, HAND_UP and so on) also arrive here, but their types match no
     * case and are skipped. Each handled case takes cloudTalkbackLock, because cloudCallOut and
     * cloudHandUp do not take it themselves.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMoonEvent(TalkBackEvent event) {
        try {
            JSONObject jsonObject = event.getMessage();

            if (!jsonObject.get("EVENT_MODULE_NAME").toString().equals(CloudTalkBackBusiness.class.getSimpleName())) {
                return;
            }

            String str_eventType = jsonObject.get("EVENT_TYPE").toString();
            switch (str_eventType) {
                case "USER_TALKBACK_ENABLE":
                    synchronized (cloudTalkbackLock) {
                        setTalkbackEnableFlag(jsonObject.getBoolean("Enable"));
                    }
                    break;
                case "USER_CALL_OUT":
                    String DEST = jsonObject.getString("DEST");

                    synchronized (cloudTalkbackLock) {
                        cloudCallOut(DEST);
                    }
                    break;
                case "USER_HAND_UP":
                    synchronized (cloudTalkbackLock) {
                        LogUtil.v(TAG, "CLOUD USER_HANDUP_EVENT");

                        // FLAG selects the hang-up path: true ends the session at once with
                        // "error" hang-ups, false does the normal hang-up with retries.
                        cloudHandUp(jsonObject.getBoolean("FLAG"), jsonObject.getString("TYPE"));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search by account, returning the first match or null.
     */
    private RandomItem randomListGet(String account) {
        for (RandomItem item:randomList) {
            if (item.account.equals(account)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Replaces any earlier challenge for the account, so only the latest random can unlock. The
     * result is always false and callers ignore it.
     */
    private boolean randomListAdd(String account, String random) {
        RandomItem item = randomListGet(account);
        if (item != null) {
            randomList.remove(item);
        }

        randomList.add(new RandomItem(account, random));
        return false;
    }

    /**
     * Removing an account that has no entry does nothing; the result is always true.
     */
    private boolean randomListDelete(String account) {
        RandomItem item = randomListGet(account);
        if (item != null) {
            randomList.remove(item);
        }

        return true;
    }

    /**
     * Turns a "prefix:a-b-c-d" room string into "a-b-c" for the server account lookup. For example
     * "R:01-02-03-04" gives "01-02-03". It returns null unless there is exactly one ':' and the
     * part after it has exactly four '-' separated fields.
     */
    private String getShortRoomStr(String roomNumber) {
        String[] strs = roomNumber.split(":");

        if (strs.length != 2) {
            return null;
        }

        strs = strs[1].split("-");
        if (strs.length != 4) {
            return null;
        }

        return strs[0]+"-"+strs[1]+"-"+strs[2];
    }

    public int getCloudTalkBackState() {
        return cloudTalkbackState;
    }

    /**
     * Plain setter with no side effects. Stopping timers, ring or media is up to the caller.
     */
    private void setCloudTalkBackState(int state) {
        cloudTalkbackState = state;
    }

    /**
     * Starts an outgoing call to a room address of the form "prefix:room". If a session is already
     * active, it is torn down first with typeError true, which goes to standby without waiting for
     * replies. The caller must hold cloudTalkbackLock. The call then waits in GETAPPACCOUNT for
     * the asynchronous account lookup.
     */
    public void cloudCallOut(String roomNumber) {
        if (cloudTalkbackState != CLOUD_STA_NORMALSTANBY) {
            LogUtil.e(TAG, "cloud talkback is busy!");
            cloudHandUp(true, "normal");
        }
        this.destBusyFlag = false;
        // Resets the counters, unlock flag and pick flag so the new call record does not carry
        // values from the previous session.
        clearCloudTalkBackInfo();

        cloudTalkbackSessionId = UUID.randomUUID().toString();
        currentDestAddr = roomNumber;
        // The room number is the part after ':' up to its last '-'. For example "R:01-02-03-04"
        // gives "01-02-03". An address without ':' throws here.
        String[] strs = roomNumber.split(":");
        currentRoomNumber = strs[1];
        currentRoomNumber = currentRoomNumber.substring(0, currentRoomNumber.lastIndexOf("-"));
        currentTalkType = 0;
        cloudTalkbackState = CLOUD_STA_GETAPPACCOUNT;
        callTimeMap = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EVENT_MODULE_NAME", CloudTalkBackBusiness.class.getSimpleName());
            jsonObject.put("EVENT_TYPE", "CALL_OUT");
            jsonObject.put("DEST", roomNumber);
            jsonObject.put("ROOMNUMBER", currentRoomNumber);
            TalkBackEvent event = new TalkBackEvent(jsonObject);
            EventBus.getDefault().post(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String shortRoomStr = getShortRoomStr(roomNumber);

        // The callback may run on another thread, so it takes the lock again. It drops the result
        // if the state has left GETAPPACCOUNT in the meantime, for example after a user hang-up.
        CloudServeBussiniss.getInstance().getAppAccounts(shortRoomStr, new CloudFunctionManager.IResultCallback<AppAccountsResultBean>() {
            @Override
            public void callbackResult(AppAccountsResultBean appAccountsResultBean) {
                synchronized (cloudTalkbackLock) {
                    if (cloudTalkbackState != CLOUD_STA_GETAPPACCOUNT)
                        return;

                    // With no accounts the call ends as "HandUp No User". Because the state is
                    // still GETAPPACCOUNT, cloudHandUp sends "error" hang-ups to the entries in
                    // appAcountList and returns to standby.
                    if ((appAccountsResultBean.getTotal() <= 0) || (appAccountsResultBean.getAppAccountBeans() == null)) {
                        LogUtil.w(TAG, "roomNumber " + currentDestAddr + "do not have app account!");
                        cloudHandUp(false, "HandUp No User");
                        return;
                    }

                    appAcountList = appAccountsResultBean.getAppAccountBeans();
                    clearCloudTalkBackInfo();

                    cloudTalkbackDests.clear();
                    cloudTalkbackState = CLOUD_STA_WAITCALLREPLY;
                    // ringing starts the shared countdown. From here the WAITCALLREPLY tick counts
                    // against RING_TIMEOUT_MAX and increments callTime.
                    ringing();

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("EVENT_MODULE_NAME", CloudTalkBackBusiness.class.getSimpleName());
                        jsonObject.put("EVENT_TYPE", "RINGING");
                        jsonObject.put("DEST", currentDestAddr);
                        TalkBackEvent event = new TalkBackEvent(jsonObject);
                        EventBus.getDefault().post(event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                    // For each callback count below 15, call asks are resent to every app account,
                    // so a peer that misses one ask can still reply. At count 15 the timer
                    // decides: with no accepted peers the call ends as busy or no answer,
                    // otherwise it moves to WAITPICKASK and keeps ringing until a peer picks up or
                    // the ring countdown expires.
                    ExTimerManage.registerExTimer(CLOUD_CALLASK_TIMER_NAME, 15, 0, 2000, new ExTimerManage.TimerRun() {
                        @Override
                        public void run(String taskName, int count) {
                            if (count < 15) {
                                for (AppAccountBean bean:appAcountList) {
                                    CloudTalkBackProtocol.cloudSendCallAsk(cloudTalkbackSessionId, localAccount, bean.getAccount());
                                }
                            } else {
                                synchronized (cloudTalkbackLock) {
                                    if (cloudTalkbackDests.size() == 0) {
                                        if (destBusyFlag) {
                                            LogUtil.d(TAG, "cloud talkback dest busy!");
                                            cloudHandUp(false, "HandUp Busy");
                                        } else {
                                            LogUtil.d(TAG, "cloud talkback no reply!");
                                            cloudHandUp(false, "HandUp No Answer");
                                        }
                                    } else {
                                        cloudTalkbackState = CLOUD_STA_WAITPICKASK;
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    };

    /**
     * Ends the current session from whatever state it is in. The caller must hold
     * cloudTalkbackLock. It first stops the state's own activity (monitor, ring, call-ask timer or
     * talk). In WAITHANDUPREPLY it only cancels the retry timer and goes to standby without
     * posting another event. In standby it does nothing at all.
     */
    public void cloudHandUp(boolean typeError, String type) {
        LogUtil.d(TAG, "cloudHandUp,state-->" + cloudTalkbackState);
        switch (cloudTalkbackState) {
            case CLOUD_STA_MONITORING:
                stopMonitor();
                break;

            // Nothing to stop yet: no ring, countdown or connection runs while the account lookup
            // is pending.
            case CLOUD_STA_GETAPPACCOUNT:
                break;
            case CLOUD_STA_WAITCALLREPLY:
                ExTimerManage.destoryExTimer(CLOUD_CALLASK_TIMER_NAME);
                stopRing();
                break;

            case CLOUD_STA_WAITPICKASK:
                stopRing();
                break;

            case CLOUD_STA_CALLING:
                stopTalk();
                break;

            case CLOUD_STA_WAITHANDUPREPLY:
                ExTimerManage.destoryExTimer(CLOUD_HANDUPASK_TIMER_NAME);
                cloudTalkbackState = CLOUD_STA_NORMALSTANBY;
                return;

            default:
                return;
        }

        // With no joined peers, every called app account gets an "error" hang-up and the state
        // returns to standby at once. The HAND_UP event below is still posted.
        if ((cloudTalkbackState == CLOUD_STA_GETAPPACCOUNT) || (cloudTalkbackDests.size() == 0)) {
            for (AppAccountBean bean:appAcountList) {
                CloudTalkBackProtocol.cloudSendHandUpAsk(cloudTalkbackSessionId, localAccount, bean.getAccount(), "error");
            }
            cloudTalkbackState = CLOUD_STA_NORMALSTANBY;
        } else if (typeError) {
            cloudTalkbackState = CLOUD_STA_NORMALSTANBY;

            for (int i=0;i<cloudTalkbackDests.size();i++) {
                CloudTalkBackProtocol.cloudSendHandUpAsk(cloudTalkbackSessionId, localAccount, cloudTalkbackDests.get(i).getAddr(), "error");
            }

            cloudTalkbackDests.clear();
        } else {
            // Normal hang-up: joined peers get a "normal" hang-up, and the state waits for their
            // handUpReply. handUpReplyDeal returns to standby once every peer has replied.
            cloudTalkbackState = CLOUD_STA_WAITHANDUPREPLY;

            for (int i=0;i<cloudTalkbackDests.size();i++) {
                CloudTalkBackProtocol.cloudSendHandUpAsk(cloudTalkbackSessionId, localAccount, cloudTalkbackDests.get(i).getAddr(), "normal");
            }

            // Counts 1 to 3 resend the hang-up to the peers still in the list, since
            // handUpReplyDeal removes those that have replied. At count 4 the wait gives up, goes
            // to standby and empties the list.
            ExTimerManage.registerExTimer(CLOUD_HANDUPASK_TIMER_NAME, 4, 0, 3000, new ExTimerManage.TimerRun() {
                @Override
                public void run(String taskName, int count) {
                    switch (count) {
                        case 1:
                        case 2:
                        case 3:
                            for (int i=0;i<cloudTalkbackDests.size();i++) {
                                CloudTalkBackProtocol.cloudSendHandUpAsk(cloudTalkbackSessionId, localAccount, cloudTalkbackDests.get(i).getAddr(), "normal");
                            }
                            break;

                        case 4:
                            synchronized (cloudTalkbackLock) {
                                LogUtil.w(TAG, "cloud wait handup reply timeout!");
                                cloudTalkbackState = CLOUD_STA_NORMALSTANBY;
                                cloudTalkbackDests.clear();
                            }
                            break;

                        default:
                            break;
                    }
                }
            });
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EVENT_MODULE_NAME", CloudTalkBackBusiness.class.getSimpleName());
            jsonObject.put("EVENT_TYPE", "HAND_UP");
            jsonObject.put("DEST", currentDestAddr);
            jsonObject.put("ROOMNUMBER", currentRoomNumber);
            jsonObject.put("TYPE", type);
            jsonObject.put("CALL_TYPE", currentTalkType);
            // The record is built after the state change, but it only reads the call fields
            // (addresses, room, counters, flags and type), so it reflects the finished session.
            jsonObject.put("CALL_RECORD", makeCallRecord());
            TalkBackEvent event = new TalkBackEvent(jsonObject);
            EventBus.getDefault().post(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one countdown timer runs at a time. A second start while one is registered is ignored,
     * so the monitor-to-call switch in pickAskDeal keeps the same timer.
     */
    private void startCountDown() {
        if (ExTimerManage.exTimers_find(CLOUD_COUNTDOWN_TIMER_NAME) != null)
            return;

        LogUtil.d(TAG, "cloud startCountDown...");
        ExTimerManage.registerExTimer(CLOUD_COUNTDOWN_TIMER_NAME, 0, 1000, 1000, new ExTimerManage.TimerRun() {
            @Override
            public void run(String taskName, int tick) {
                // Each tick picks the limit, event type and counter for the current state. In any
                // state not listed the tick does nothing. Example in CALLING: with mTalkCountDown
                // at 99, the tick makes it 100 and posts TALK_COUNT with COUNT 20. When it reaches
                // 120, the session is hung up.
                int MAX = 0;
                String timeType = "";
                int count = 0;

                synchronized (cloudTalkbackLock) {
                    switch (cloudTalkbackState) {
                        case CLOUD_STA_WAITCALLREPLY:
                        case CLOUD_STA_WAITPICKASK:
                            MAX = RING_TIMEOUT_MAX;
                            timeType = "RING_COUNT";
                            count = ++mRingCountDown;
                            callTime++;
                            break;

                        case CLOUD_STA_CALLING:
                            MAX = TALK_TIMEOUT_MAX;
                            timeType = "TALK_COUNT";
                            count = ++mTalkCountDown;
                            talkTimeLong++;
                            break;

                        case CLOUD_STA_MONITORING:
                            MAX = MONITOR_TIMEOUT_MAX;
                            timeType = "MONITOR_COUNT";
                            count = ++mMonitorCountDown;
                            break;

                        default:
                            return;
                    }

                    if (count >= MAX) {
                        LogUtil.d(TAG, "count down timeout");

                        // Hang-up uses typeError false, so peers are asked to hang up and the
                        // state waits for replies. stopCountDown inside cloudHandUp removes this
                        // timer.
                        cloudHandUp(false, "HandUp TimeOut");
                    } else {
                        LogUtil.d(TAG, "cloud count down:" + (MAX - count));

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("EVENT_MODULE_NAME", CloudTalkBackBusiness.class.getSimpleName());
                            jsonObject.put("EVENT_TYPE", timeType);
                            jsonObject.put("DEST", currentDestAddr);
                            jsonObject.put("COUNT", MAX - count);
                            TalkBackEvent event = new TalkBackEvent(jsonObject);
                            EventBus.getDefault().post(event);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void stopCountDown() {
        ExTimerManage.destoryExTimer(CLOUD_COUNTDOWN_TIMER_NAME);
    }

    /**
     * Resets per-session counters and flags. The lists, the session id and the addresses are left
     * for the caller to set.
     */
    private void clearCloudTalkBackInfo() {
        mRingCountDown = 0;
        mTalkCountDown = 0;
        mMonitorCountDown = 0;
        callTime = 0;
        talkTimeLong = 0;
        unLocked = false;
        callPickFlag = false;
    }

    /**
     * Connects the media channel to the first joined peer, so cloudTalkbackDests must hold at
     * least one entry. callbackAVideoConnectState then reacts to the channel result.
     */
    private void monitoring() {
        startCountDown();
        if (null != iCloudInterface)
            iCloudInterface.connect(cloudTalkbackDests.get(0).getAddr());
    }

    private void stopMonitor() {
        stopCountDown();
        if (null != iCloudInterface)
            iCloudInterface.disconnect();
    }

    /**
     * Local ringing only; no network message is sent here.
     */
    private void ringing() {
        startCountDown();
        if (null != iCloudTalkBack)
            iCloudTalkBack.starRing();
    }

    private void stopRing() {
        stopCountDown();
        if (null != iCloudTalkBack)
            iCloudTalkBack.stopRing();
    }

    /**
     * Same connection as monitoring; only the state decides which countdown limit applies.
     */
    private void talking() {
        startCountDown();
        if (null != iCloudInterface)
            iCloudInterface.connect(cloudTalkbackDests.get(0).getAddr());
    }

    private void stopTalk() {
        stopCountDown();
        if (null != iCloudInterface)
            iCloudInterface.disconnect();
    }

    /**
     * Checks that a sender belongs to the accounts fetched for this call. Replies from other
     * accounts are rejected this way.
     */
    private boolean appAccountListFind(String account) {
        for (AppAccountBean bean:appAcountList) {
            if (bean.getAccount().equals(account)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the matching bean, or null. Removing null from the list later changes nothing.
     */
    private AppAccountBean appAccountListFindBean(String account) {
        for (AppAccountBean bean:appAcountList) {
            if (bean.getAccount().equals(account)) {
                return bean;
            }
        }

        return null;
    }


    private boolean cloudTalkbackDestsFind(String addr) {
        for (int i=0;i<cloudTalkbackDests.size();i++) {
            if (cloudTalkbackDests.get(i).getAddr().equals(addr)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first peer whose address matches, or null when none does.
     */
    private CloudRemoteInfo findCloudTalkbackDest(String addr) {
        for (int i=0;i<cloudTalkbackDests.size();i++) {
            if (cloudTalkbackDests.get(i).getAddr().equals(addr)) {
                return cloudTalkbackDests.get(i);
            }
        }

        return null;
    }

    /**
     * Accepts a monitor request from standby, which is the only state that calls it. The
     * requester's session id is adopted, and the requester becomes the single peer. Only the first
     * comma-separated entry of roomNumber is kept as the current room; the full string is stored
     * in the peer info.
     */
    private void monitorAskDeal(CloudTalkBackDataBean bean) {
        if (!talkbackEnableFlag) {
            CloudTalkBackProtocol.cloudSendMonitorReply(bean.getSessionId(), localAccount, bean.getSrcAddr(), "busy");
            return;
        }

        clearCloudTalkBackInfo();
        callTimeMap = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        currentTalkType = 6;
        cloudTalkbackSessionId = bean.getSessionId();
        // No app accounts are involved in a monitor, so a later hang-up with an empty peer list
        // sends nothing to accounts.
        appAcountList.clear();
        cloudTalkbackDests.clear();

        try {
            String appAccount = bean.getArg().getString("appAccount");
            String roomNumber = bean.getArg().getString("roomNumber");
            currentDestAddr = "APP:" + appAccount;

            if (roomNumber.equals("")) {
                currentRoomNumber = "";
            } else {
                currentRoomNumber = roomNumber.split(",")[0];
            }
            cloudTalkbackDests.add(new CloudRemoteInfo(bean.getSrcAddr(), appAccount, roomNumber));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The state is set before monitoring() and the reply, so the countdown's first tick counts
        // against MONITOR_TIMEOUT_MAX.
        cloudTalkbackState = CLOUD_STA_MONITORING;
        monitoring();
        CloudTalkBackProtocol.cloudSendMonitorReply(cloudTalkbackSessionId, localAccount, bean.getSrcAddr(), "ok");

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EVENT_MODULE_NAME", CloudTalkBackBusiness.class.getSimpleName());
            jsonObject.put("EVENT_TYPE", "MONITORRING");
            jsonObject.put("DEST", currentDestAddr);
            jsonObject.put("ROOMNUMBER", currentRoomNumber);
            TalkBackEvent event = new TalkBackEvent(jsonObject);
            EventBus.getDefault().post(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records one account's answer to the call ask. Unknown senders and repeated replies from a
     * peer already joined are ignored. An "ok" adds the peer, "busy" sets destBusyFlag, and any
     * other result is dropped.
     */
    private void callReplyDeal(CloudTalkBackDataBean bean) {
        if (!appAccountListFind(bean.getSrcAddr())) {
            LogUtil.w(TAG, "Not in the appAccountList-->"+bean.getSrcAddr());
            return;
        }

        if (cloudTalkbackDestsFind(bean.getSrcAddr())) {
            return;
        }

        try {
            String result = bean.getArg().getString("result");
            if (result.equals("ok")) {
                LogUtil.i(TAG, "添加到APP账号列表："+bean.getSrcAddr());

                try {
                    String appAccount = bean.getArg().getString("appAccount");
                    cloudTalkbackDests.add(new CloudRemoteInfo(bean.getSrcAddr(), appAccount, ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (result.equals("busy")) {
                    LogUtil.d(TAG, bean.getSrcAddr() + " is busy!");
                    destBusyFlag = true;
                }

                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * While more than one peer is joined, a hang-up from one of them only removes it and its
     * account, and the session goes on with the rest. With one peer or none, the session itself
     * ends below.
     */
    private void handUpAskDeal(CloudTalkBackDataBean bean) {
        if (cloudTalkbackDests.size() > 1) {
            cloudTalkbackDests.remove(findCloudTalkbackDest(bean.getSrcAddr()));
            appAcountList.remove(appAccountListFindBean(bean.getSrcAddr()));
            LogUtil.i(TAG, "listSize:" + cloudTalkbackDests.size() + " " + bean.getSrcAddr() + " appAcountList:" + appAcountList.size());
            return;
        }

        switch (cloudTalkbackState) {
            case CLOUD_STA_MONITORING:
                stopMonitor();
                break;

            case CLOUD_STA_CALLING:
                stopTalk();
                break;

            // Falls through on purpose: waiting for call replies needs the call-ask timer
            // destroyed and the ring stopped, while waiting for a pick only needs the ring
            // stopped.
            case CLOUD_STA_WAITCALLREPLY:
                ExTimerManage.destoryExTimer(CLOUD_CALLASK_TIMER_NAME);
            case CLOUD_STA_WAITPICKASK:
                stopRing();
                break;

            // Both sides hung up at once: the peer's ask is answered, but the state stays in
            // WAITHANDUPREPLY until its handUpReply or the retry timeout.
            case CLOUD_STA_WAITHANDUPREPLY:
                CloudTalkBackProtocol.cloudSendHandUpReply(cloudTalkbackSessionId, localAccount, bean.getSrcAddr(), "ok");
                return;

            default:
                return;
        }

        CloudTalkBackProtocol.cloudSendHandUpReply(cloudTalkbackSessionId, localAccount, bean.getSrcAddr(), "ok");
        setCloudTalkBackState(CLOUD_STA_NORMALSTANBY);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EVENT_MODULE_NAME", CloudTalkBackBusiness.class.getSimpleName());
            jsonObject.put("EVENT_TYPE", "HAND_UP");
            jsonObject.put("DEST", currentDestAddr);
            jsonObject.put("ROOMNUMBER", currentRoomNumber);
            jsonObject.put("TYPE", "HandUp Normal");
            jsonObject.put("CALL_TYPE", currentTalkType);
            jsonObject.put("CALL_RECORD", makeCallRecord());
            TalkBackEvent event = new TalkBackEvent(jsonObject);
            EventBus.getDefault().post(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each reply removes its peer and account. When the last peer has replied, the retry timer is
     * cancelled and the state returns to standby; until then it stays in WAITHANDUPREPLY.
     */
    private void handUpReplyDeal(CloudTalkBackDataBean bean) {
        cloudTalkbackDests.remove(findCloudTalkbackDest(bean.getSrcAddr()));
        appAcountList.remove(appAccountListFindBean(bean.getSrcAddr()));

        LogUtil.d(TAG, "handup reply, remote count:" + cloudTalkbackDests.size());

        if (cloudTalkbackDests.size() == 0) {
            ExTimerManage.destoryExTimer(CLOUD_HANDUPASK_TIMER_NAME);
            cloudTalkbackState = CLOUD_STA_NORMALSTANBY;
        }
    }

    /**
     * Moves the session to CALLING with the peer that picked up. A pick for the current session
     * arriving in standby or any unlisted state gets an "error" hang-up unless it comes from
     * dests[0]. That check reads index 0 of the peer list.
     */
    private void pickAskDeal(CloudTalkBackDataBean bean) {
        switch (cloudTalkbackState) {
            case CLOUD_STA_NORMALSTANBY:
            default:
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (!cloudTalkbackDests.get(0).getAddr().equals(bean.getSrcAddr())) {
                        CloudTalkBackProtocol.cloudSendHandUpAsk(bean.getSessionId(), localAccount, bean.getSrcAddr(), "error");
                    }
                }
                return;

            // A pick during monitoring turns the monitor into a call with the same peer, with no
            // ring to stop.
            case CLOUD_STA_MONITORING:
                break;

            case CLOUD_STA_WAITCALLREPLY:
                ExTimerManage.destoryExTimer(CLOUD_CALLASK_TIMER_NAME);
            case CLOUD_STA_WAITPICKASK:
                stopRing();

                // Every peer other than the picker gets a "normal" hang-up and is removed, and the
                // scan restarts at i = -1 after each removal. Example: peers [A,B,C] with B
                // picking: A is removed and the scan restarts, B is kept, C is removed and the
                // scan restarts, leaving [B]. This is what makes index 0 the active peer
                // afterwards.
                for (int i=0;i<cloudTalkbackDests.size();i++) {
                    if (!cloudTalkbackDests.get(i).getAddr().equals(bean.getSrcAddr())) {
                        CloudTalkBackProtocol.cloudSendHandUpAsk(cloudTalkbackSessionId, localAccount, cloudTalkbackDests.get(i).getAddr(), "normal");
                        cloudTalkbackDests.remove(i);
                        i = -1;
                    }
                }
                break;

            // A repeated pick from the active peer is acknowledged again without restarting the
            // call; picks from others get no answer.
            case CLOUD_STA_CALLING:
                if (bean.getSrcAddr().equals(cloudTalkbackDests.get(0).getAddr())) {
                    CloudTalkBackProtocol.cloudSendPickReply(cloudTalkbackSessionId, localAccount, bean.getSrcAddr(), "ok");
                }
                return;
        }

        cloudTalkbackState = CLOUD_STA_CALLING;
        LogUtil.i(TAG, "设备状态:"+cloudTalkbackState+"--->发送摘机应答:" + bean.getSrcAddr());
        // The picker must be in the peer list, because its appAccount is read from the found
        // entry.
        currentDestAddr = "APP:" + findCloudTalkbackDest(bean.getSrcAddr()).appAccount;
        callPickFlag = true;
        // talking() connects to dests[0], which at this point is the picker.
        talking();
        CloudTalkBackProtocol.cloudSendPickReply(cloudTalkbackSessionId, localAccount, bean.getSrcAddr(), "ok");

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EVENT_MODULE_NAME", CloudTalkBackBusiness.class.getSimpleName());
            jsonObject.put("EVENT_TYPE", "TALKING");
            if (StringUtil.isEmpty(currentDestAddr)) {
                currentDestAddr = "APP";
            }
            jsonObject.put("DEST", currentDestAddr);
            jsonObject.put("ROOMNUMBER", currentRoomNumber);
            TalkBackEvent event = new TalkBackEvent(jsonObject);
            EventBus.getDefault().post(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Issues a fresh UUID as the unlock challenge for the sender, replacing any earlier one, and
     * returns it in the reply.
     */
    private void randomAskDeal(CloudTalkBackDataBean bean) {
        String random = UUID.randomUUID().toString();
        randomListAdd(bean.getSrcAddr(), random);

        CloudTalkBackProtocol.cloudSendRandomReply(bean.getSessionId(), localAccount, bean.getSrcAddr(), random);
    }

    /**
     * Unlocks only if the sender's stored random equals the one sent and
     * CloudTalkBackProtocol.cloudEncrypt of that random equals the key. A matching random is
     * consumed, so the same pair cannot unlock twice. Every failed check ends in an "error" reply.
     */
    private void unlockAskDeal(CloudTalkBackDataBean bean) {
        JSONObject arg = bean.getArg();

        try {
            String random = arg.getString("random");
            String key = arg.getString("key");

            RandomItem item = randomListGet(bean.getSrcAddr());
            if (item != null && item.random.equals(random)) {
                if (CloudTalkBackProtocol.cloudEncrypt(random).equals(key)) {
                    randomListDelete(bean.getSrcAddr());

                    unLocked = true;

                    // After an unlock, the countdown for the current state is pushed to five ticks
                    // before its limit. Example while monitoring: a counter at 10 becomes 25, and
                    // the session times out five ticks later. A counter already past 25 is left
                    // alone. States other than these three return here with no unlock call, event
                    // or reply.
                    int state = getCloudTalkbackState();
                    switch (state) {
                        case CloudTalkBackBusiness.CLOUD_STA_MONITORING:
                            if (mMonitorCountDown < MONITOR_TIMEOUT_MAX - 5) {
                                mMonitorCountDown = MONITOR_TIMEOUT_MAX - 5;
                            }
                            break;
                        case CloudTalkBackBusiness.CLOUD_STA_WAITCALLREPLY:
                        case CloudTalkBackBusiness.CLOUD_STA_WAITPICKASK:
                            if (mRingCountDown < RING_TIMEOUT_MAX - 5) {
                                mRingCountDown = RING_TIMEOUT_MAX - 5;
                            }
                            break;
                        case CloudTalkBackBusiness.CLOUD_STA_CALLING:
                            if (mTalkCountDown < TALK_TIMEOUT_MAX - 5) {
                                mTalkCountDown = TALK_TIMEOUT_MAX - 5;
                            }
                            break;
                        default:
                            return;
                    }

                    LogUtil.d(TAG, "cloud unlock...");
                    if (iCloudTalkBack != null)
                        iCloudTalkBack.unLock();

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("EVENT_MODULE_NAME", CloudTalkBackBusiness.class.getSimpleName());
                        jsonObject.put("EVENT_TYPE", "UNLOCK");
                        jsonObject.put("DEST", currentDestAddr);
                        jsonObject.put("ROOMNUMBER", currentRoomNumber);
                        TalkBackEvent event = new TalkBackEvent(jsonObject);
                        EventBus.getDefault().post(event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    CloudTalkBackProtocol.cloudSendUnlockReply(bean.getSessionId(), localAccount, bean.getSrcAddr(), "ok");
                    return;
                } else {
                    LogUtil.w(TAG, "unlock key error!");
                }
            } else {
                LogUtil.w(TAG, "unlock random error!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CloudTalkBackProtocol.cloudSendUnlockReply(bean.getSessionId(), localAccount, bean.getSrcAddr(), "error");
    }

    /**
     * In standby, only a monitor request starts anything. Late callReply and handUpAsk messages
     * for the last session id are still answered so the peer can close its side.
     */
    private void normalStanbyDeal(CloudTalkBackDataBean bean) {
        switch (bean.getCmd()) {
            default:
                break;

            case "monitorAsk":
                monitorAskDeal(bean);
                break;

            case "callReply":
                if (bean.getSessionId().equals(cloudTalkbackSessionId)) {
                    CloudTalkBackProtocol.cloudSendHandUpAsk(bean.getSessionId(), localAccount, bean.getSrcAddr(), "normal");
                }
                break;

            case "handUpAsk":
                if (bean.getSessionId().equals(cloudTalkbackSessionId)) {
                    CloudTalkBackProtocol.cloudSendHandUpReply(bean.getSessionId(), localAccount, bean.getSrcAddr(), "ok");
                }
                break;
        }
    }

    /**
     * While waiting for call replies, every command except monitorAsk must carry the current
     * session id. Pick, random, unlock and hang-up also need a sender that has already joined
     * through callReply. Monitor requests from others are refused as "busy".
     */
    private void waitCallReplyDeal(CloudTalkBackDataBean bean) {
        switch (bean.getCmd()) {
            default:
                break;

            case "callReply":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (appAccountListFind(bean.getSrcAddr())) {
                        callReplyDeal(bean);
                    }
                }
                break;

            case "pickAsk":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (cloudTalkbackDestsFind(bean.getSrcAddr())) {
                        pickAskDeal(bean);
                    }
                }
                break;

            case "randomAsk":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (cloudTalkbackDestsFind(bean.getSrcAddr())) {
                        randomAskDeal(bean);
                    }
                }
                break;

            case "unlock":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (cloudTalkbackDestsFind(bean.getSrcAddr())) {
                        unlockAskDeal(bean);
                    }
                }
                break;

            case "handUpAsk":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (cloudTalkbackDestsFind(bean.getSrcAddr())) {
                        handUpAskDeal(bean);
                    }
                }
                break;

            case "monitorAsk":
                CloudTalkBackProtocol.cloudSendMonitorReply(bean.getSessionId(), localAccount, bean.getSrcAddr(), "busy");
                break;
        }
    }

    /**
     * Same checks as waitCallReplyDeal. Late call replies are still accepted here, so a peer that
     * answers after the call-ask timer can still join and pick up.
     */
    private void waitPickAskDeal(CloudTalkBackDataBean bean) {
        LogUtil.i(TAG, "waitPickAskDeal:"+bean.getSrcAddr());

        switch (bean.getCmd()) {
            default:
                break;

            case "callReply":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (appAccountListFind(bean.getSrcAddr())) {
                        callReplyDeal(bean);
                    }
                }
                break;

            case "pickAsk":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (cloudTalkbackDestsFind(bean.getSrcAddr())) {
                        pickAskDeal(bean);
                    }
                }
                break;

            case "handUpAsk":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (cloudTalkbackDestsFind(bean.getSrcAddr())) {
                        handUpAskDeal(bean);
                    }
                }
                break;

            case "randomAsk":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (cloudTalkbackDestsFind(bean.getSrcAddr())) {
                        randomAskDeal(bean);
                    }
                }
                break;

            case "unlock":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (cloudTalkbackDestsFind(bean.getSrcAddr())) {
                        unlockAskDeal(bean);
                    }
                }
                break;

            case "monitorAsk":
                CloudTalkBackProtocol.cloudSendMonitorReply(bean.getSessionId(), localAccount, bean.getSrcAddr(), "busy");
                break;
        }
    }

    /**
     * During a call only dests[0], the peer that picked up, may pick again, hang up or unlock. A
     * late callReply from any other account gets an "error" hang-up so it stops ringing.
     */
    private void callingDeal(CloudTalkBackDataBean bean) {
        switch (bean.getCmd()) {
            default:
                break;

            case "pickAsk":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (cloudTalkbackDests.get(0).getAddr().equals(bean.getSrcAddr())) {
                        CloudTalkBackProtocol.cloudSendPickReply(cloudTalkbackSessionId, localAccount, bean.getSrcAddr(), "ok");
                    }
                }
                break;

            case "handUpAsk":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (cloudTalkbackDests.get(0).getAddr().equals(bean.getSrcAddr())) {
                        handUpAskDeal(bean);
                    }
                }
                break;

            case "randomAsk":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (cloudTalkbackDests.get(0).getAddr().equals(bean.getSrcAddr())) {
                        randomAskDeal(bean);
                    }
                }
                break;

            case "unlock":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (cloudTalkbackDests.get(0).getAddr().equals(bean.getSrcAddr())) {
                        unlockAskDeal(bean);
                    }
                }
                break;

            case "callReply":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (!cloudTalkbackDests.get(0).getAddr().equals(bean.getSrcAddr())) {
                        CloudTalkBackProtocol.cloudSendHandUpAsk(bean.getSessionId(), localAccount, bean.getSrcAddr(), "error");
                    }
                }
                break;

            case "monitorAsk":
                CloudTalkBackProtocol.cloudSendMonitorReply(bean.getSessionId(), localAccount, bean.getSrcAddr(), "busy");
                break;
        }
    }

    /**
     * During monitoring only the requester in dests[0] may act. Its repeated monitor request is
     * re-acknowledged with "ok", and any other requester gets "busy".
     */
    private void monitoringDeal(CloudTalkBackDataBean bean) {
        switch (bean.getCmd()) {
            default:
                break;

            case "handUpAsk":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (cloudTalkbackDests.get(0).getAddr().equals(bean.getSrcAddr())) {
                        handUpAskDeal(bean);
                    }
                }
                break;

            case "monitorAsk":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())
                        && cloudTalkbackDests.get(0).getAddr().equals(bean.getSrcAddr())) {
                    CloudTalkBackProtocol.cloudSendMonitorReply(cloudTalkbackSessionId, localAccount, bean.getSrcAddr(), "ok");
                } else {
                    CloudTalkBackProtocol.cloudSendMonitorReply(bean.getSessionId(), localAccount, bean.getSrcAddr(), "busy");
                }
                break;

            case "unlock":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (cloudTalkbackDests.get(0).getAddr().equals(bean.getSrcAddr())) {
                        unlockAskDeal(bean);
                    }
                }
                break;

            case "randomAsk":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (cloudTalkbackDests.get(0).getAddr().equals(bean.getSrcAddr())) {
                        randomAskDeal(bean);
                    }
                }
                break;

            case "pickAsk":
                if (cloudTalkbackSessionId.equals(bean.getSessionId())) {
                    if (cloudTalkbackDests.get(0).getAddr().equals(bean.getSrcAddr())) {
                        pickAskDeal(bean);
                    }
                }
                break;
        }
    }

    /**
     * While waiting for hang-up replies, a late callReply is told to hang up too. Replies and asks
     * count only from peers still in the list.
     */
    private void waitHangUpReplyDeal(CloudTalkBackDataBean bean) {
        switch (bean.getCmd()) {
            default:
                break;

            case "callReply":
                if (bean.getSessionId().equals(cloudTalkbackSessionId)) {
                    CloudTalkBackProtocol.cloudSendHandUpAsk(bean.getSessionId(), localAccount, bean.getSrcAddr(), "normal");
                }
                break;

            case "handUpReply":
                if (cloudTalkbackSessionId.equals(bean.getSessionId()) && cloudTalkbackDestsFind(bean.getSrcAddr())) {
                    handUpReplyDeal(bean);
                }
                break;

            case "handUpAsk":
                if (cloudTalkbackSessionId.equals(bean.getSessionId()) && cloudTalkbackDestsFind(bean.getSrcAddr())) {
                    handUpAskDeal(bean);
                }
                break;
        }
    }

    /**
     * Entry point for every parsed command, which is handled under cloudTalkbackLock according to
     * the current state. GETAPPACCOUNT has no handler, so commands in that state are dropped. The
     * return value is always 0.
     */
    @Override
    public int cloudRecvDeal(CloudTalkBackDataBean dataBean) {
        synchronized (cloudTalkbackLock) {
            switch (cloudTalkbackState) {
                case CLOUD_STA_NORMALSTANBY:
                    normalStanbyDeal(dataBean);
                    break;

                case CLOUD_STA_MONITORING:
                    monitoringDeal(dataBean);
                    break;

                case CLOUD_STA_WAITCALLREPLY:
                    waitCallReplyDeal(dataBean);
                    break;

                case CLOUD_STA_WAITPICKASK:
                    waitPickAskDeal(dataBean);
                    break;

                case CLOUD_STA_CALLING:
                    callingDeal(dataBean);
                    break;

                case CLOUD_STA_WAITHANDUPREPLY:
                    waitHangUpReplyDeal(dataBean);
                    break;
            }

            return 0;
        }
    }

    /**
     * On channel connect, media starts and the PA lock is requested under this class's name. On
     * channel error, both are released, and an active monitor or call is hung up normally with
     * "HandUp Disconnected". Other codes are ignored.
     */
    @Override
    public void callbackAVideoConnectState(int state) {
        synchronized (cloudTalkbackLock) {
            switch (state) {
                case 2002: // channel connected
                    LogUtil.d(TAG, "avchanel connect success!");

                    MediaBusiness.startCalling();

                    PAControl.requestLock(CloudTalkBackBusiness.class.getSimpleName());
                    break;

                case 2000: // channel error
                    LogUtil.d(TAG, "avchanel connect erro!");

                    PAControl.releaseLock(CloudTalkBackBusiness.class.getSimpleName());
                    MediaBusiness.stopCall();

                    int state_temp = getCloudTalkBackState();
                    if ((state_temp == CloudTalkBackBusiness.CLOUD_STA_MONITORING)
                            || (state_temp == CloudTalkBackBusiness.CLOUD_STA_CALLING)) {
                        cloudHandUp(false, "HandUp Disconnected");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Logs the raw message and passes it to the parser, which reaches cloudRecvDeal through the
     * callback set in the constructor.
     */
    @Override
    public void callbackCommandData(String msg) {
        LogUtil.d(TAG, "Cloud recv:" + msg);
        cloudTalkBackDataParsing.handleMsg(msg);
    }

    /**
     * For a monitor (type 6) the remote app is the source and this device the destination; for an
     * outgoing call it is the other way round. Snapshot is always off with an empty picture name.
     * Duration fields come from the tick counters, so they are in countdown ticks.
     */
    private CallRecord makeCallRecord() {
        CallRecord callRecord = new CallRecord();

        if (currentTalkType == 6) {
            callRecord.setSourceAddr(currentDestAddr);
            callRecord.setDestAddr(GVS_Protocol.addrToStrWithType(GVS_Protocol.localAddr));
        } else {
            callRecord.setSourceAddr(GVS_Protocol.addrToStrWithType(GVS_Protocol.localAddr));
            callRecord.setDestAddr(currentDestAddr);
        }
        callRecord.setRoomNumber(currentRoomNumber);
        callRecord.setCallTimeLong(callTime);
        callRecord.setUnLocked(unLocked);
        callRecord.setTalkTimeLong(talkTimeLong);
        callRecord.setSnapFlag(false);
        callRecord.setPicName("");
        callRecord.setPickFlag(callPickFlag);
        callRecord.setCallTime(callTimeMap);
        callRecord.setCallType(currentTalkType);

        return callRecord;
    }
}
