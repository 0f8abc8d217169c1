package com.rensanex.h.os06.presenter;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.activity.ITalkbackView;
import com.rensanex.h.os06.bean.CallRecord;
import com.rensanex.h.os06.business.gvs_talkback.TalkBackBusiness;
import com.rensanex.h.os06.model.talkback.ITalkBackModel;
import com.rensanex.h.os06.model.talkback.TalkBackModel;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对讲界面与对讲模块之间的唯一通道。
 * 界面的操作（呼叫、挂机、开锁、推送APP、对讲使能）以 USER_* 事件经 EventBus 交给注册的对讲模块：
 * 本地对讲（TalkBackBusiness，UDP 协议）与云对讲（CloudTalkBackBusiness），模块按 EVENT_MODULE_NAME 认领；
 * 模块上报的对讲事件在主线程转换为当前界面 ITalkbackView 的回调，回调的第一个参数为模块类型
 * （Local_TalkBack / Cloud_TalkBack），挂机时上传通话记录。
 */
public class TalkBackPresenter {
    private static final String TAG = "TalkBackPresenter";
    //本地对讲模块类型
    private static final String LOCAL_TALKBACK = "Local_TalkBack";
    //云对讲模块类型
    private static final String CLOUD_TALKBACK = "Cloud_TalkBack";

    private static TalkBackPresenter talkBackPresenter;

    private String localModuleName; //本地对讲模块名
    private String cloudModuleName; //云对讲模块名
    private ITalkbackView talkbackView; //当前对讲界面
    private ITalkBackModel talkBackModel = TalkBackModel.getInstance();
    //各模块的对讲状态（取 TalkBackBusiness 的状态值，0 为空闲），由模块上报的事件维护
    private Map<String, Integer> moduleStat = new HashMap<>();

    /**
     * 获取单例
     */
    public static TalkBackPresenter getInstance() {
        synchronized (TalkBackPresenter.class) {
            if (talkBackPresenter == null) {
                talkBackPresenter = new TalkBackPresenter();
            }
        }
        return talkBackPresenter;
    }

    private TalkBackPresenter() {
        //订阅对讲模块上报的事件
        EventBus.getDefault().register(this);
    }

    /**
     * 注册本地对讲模块
     *
     * @param moduleName 模块名（其事件的 EVENT_MODULE_NAME）
     */
    public void registerLocalTalkBackModule(String moduleName) {
        localModuleName = moduleName;
    }

    /**
     * 注册云对讲模块
     *
     * @param moduleName 模块名（其事件的 EVENT_MODULE_NAME）
     */
    public void registerCloudTalkBackModule(String moduleName) {
        cloudModuleName = moduleName;
    }

    /**
     * 设置接收对讲事件的界面，null 表示没有界面接收
     */
    public void setTalkbackView(ITalkbackView view) {
        talkbackView = view;
    }

    /**
     * 对讲是否可用（不可用时模块拒绝监视请求）
     */
    public void talkbackEnable(boolean enable) {
        try {
            JSONObject message = new JSONObject();
            message.put("Enable", enable);
            postUserEvent(localModuleName, TalkBackEvent.USER_TALKBACK_ENABLE_EVENT, message);
            message = new JSONObject();
            message.put("Enable", enable);
            postUserEvent(cloudModuleName, TalkBackEvent.USER_TALKBACK_ENABLE_EVENT, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 本地呼叫
     *
     * @param dest 呼叫地址，格式 角色:ID，如 IS:1-1-0101-1、GUARDUNIT:0-0
     */
    public void callOut(String dest) {
        try {
            JSONObject message = new JSONObject();
            message.put("DEST", dest);
            postUserEvent(localModuleName, TalkBackEvent.USER_CALLOUT_EVENT, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 推送到APP：由云对讲呼叫该房号绑定的APP账号
     *
     * @param dest 房号地址，格式 IS:1-1-0101-1
     */
    public void pushToApp(String dest) {
        try {
            JSONObject message = new JSONObject();
            message.put("DEST", dest);
            postUserEvent(cloudModuleName, TalkBackEvent.USER_CALLOUT_EVENT, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户挂机：正常挂机，等待对端应答
     */
    public void handUp() {
        handUp(false, TalkBackEvent.HANDUP_NORMAL);
    }

    /**
     * 挂机，本地与云对讲都挂断
     *
     * @param flag true 立即挂断（不等待对端应答）
     * @param type 挂机类型，见 TalkBackEvent.HANDUP_*
     */
    public void handUp(boolean flag, String type) {
        try {
            JSONObject message = new JSONObject();
            message.put("FLAG", flag);
            message.put("TYPE", type);
            postUserEvent(localModuleName, TalkBackEvent.USER_HANDUP_EVENT, message);
            message = new JSONObject();
            message.put("FLAG", flag);
            message.put("TYPE", type);
            postUserEvent(cloudModuleName, TalkBackEvent.USER_HANDUP_EVENT, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 对端（室内机、管理机）请求开锁，交给本地对讲处理
     *
     * @param destIp  请求方IP
     * @param addr    请求方地址
     * @param lockNum 锁编号
     */
    public void unlock(String destIp, byte[] addr, int lockNum) {
        try {
            JSONObject message = new JSONObject();
            message.put("DEST_IP", destIp);
            message.put("DEST", addr);
            message.put("LOCK_NUM", lockNum);
            postUserEvent(localModuleName, TalkBackEvent.USER_UNLOCK_EVENT, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取模块的对讲状态
     *
     * @param moduleType Local_TalkBack 或 Cloud_TalkBack
     * @return 0 空闲，其它为对讲进行中
     */
    public int getTalkBackModuleStat(String moduleType) {
        Integer stat = moduleStat.get(moduleType);
        return stat == null ? TalkBackBusiness.STA_NORMALSTANDBY : stat;
    }

    /**
     * 发送用户事件给指定模块
     */
    private void postUserEvent(String moduleName, String eventType, JSONObject message) throws JSONException {
        if (moduleName == null) {
            LogUtil.w(TAG, "talkback module not registered, drop " + eventType);
            return;
        }
        message.put(TalkBackEvent.EVENT_MODULE_NAME, moduleName);
        message.put(TalkBackEvent.EVENT_TYPE, eventType);
        EventBus.getDefault().post(new TalkBackEvent(message));
    }

    /**
     * 处理对讲模块上报的事件，转给当前界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTalkBackEvent(TalkBackEvent event) {
        JSONObject message = event.getMessage();
        String moduleName = message.optString(TalkBackEvent.EVENT_MODULE_NAME);
        String moduleType;
        if (moduleName.equals(localModuleName)) {
            moduleType = LOCAL_TALKBACK;
        } else if (moduleName.equals(cloudModuleName)) {
            moduleType = CLOUD_TALKBACK;
        } else {
            return;
        }
        String eventType = message.optString(TalkBackEvent.EVENT_TYPE);
        ITalkbackView view = talkbackView;
        switch (eventType) {
            case TalkBackEvent.CALL_OUT_EVENT: //呼出
                moduleStat.put(moduleType, TalkBackBusiness.STA_WAIT_CALLREPLY);
                if (view != null) view.showCallOutPage(moduleType, event);
                break;
            case TalkBackEvent.RING_EVENT: //振铃
                moduleStat.put(moduleType, TalkBackBusiness.STA_WAIT_PICKASK);
                if (view != null) view.showRingPage(moduleType, event);
                break;
            case TalkBackEvent.TALKING_EVENT: //通话
                moduleStat.put(moduleType, TalkBackBusiness.STA_TALKING);
                if (view != null) view.showTalkPage(moduleType, event);
                break;
            case TalkBackEvent.MONITOR_EVENT: //被监视
                moduleStat.put(moduleType, TalkBackBusiness.STA_MONITORRING);
                if (view != null) view.showMonitorPage(moduleType, event);
                break;
            case TalkBackEvent.SUSPEND_EVENT: //通话暂停
                moduleStat.put(moduleType, TalkBackBusiness.STA_SUSPEND);
                if (view != null) view.showSuspendPage(moduleType, event);
                break;
            case TalkBackEvent.HAND_UP_EVENT: //挂机，上传通话记录
                moduleStat.put(moduleType, TalkBackBusiness.STA_NORMALSTANDBY);
                Object callRecord = message.opt("CALL_RECORD");
                if (callRecord instanceof CallRecord) {
                    talkBackModel.upLoadCallRecord((CallRecord) callRecord);
                }
                if (view != null) view.showHandupPage(moduleType, event);
                break;
            case TalkBackEvent.UNLOCK_EVENT: //对端开锁
                if (view != null) view.showUnlockPage(moduleType, event);
                break;
            case TalkBackEvent.CALL_TURN_EVENT: //呼叫转向
                if (view != null) view.showCallTurnPage(moduleType, event);
                break;
            case TalkBackEvent.CALL_TRANSFER_EVENT: //呼叫转移
                if (view != null) view.showCallTransferPage(moduleType, event);
                break;
            case TalkBackEvent.RING_COUNT_EVENT: //倒计时
            case TalkBackEvent.TALK_COUNT_EVENT:
            case TalkBackEvent.MONITOR_COUNT_EVENT:
            case TalkBackEvent.SUSPEND_COUNT_EVENT:
                if (view != null) view.showCountDown(moduleType, event);
                break;
            default: //USER_* 为发给模块的事件
                break;
        }
    }
}
