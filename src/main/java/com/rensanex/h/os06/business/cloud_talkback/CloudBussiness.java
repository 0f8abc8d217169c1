/*
 * Handles cloud commands for this device. CloudDataParsing delivers parsed beans to the callback
 * set in the constructor, which rejects any bean not addressed to localCid, maps the CMD text to a
 * number and acts on it. A list of up to 50 connection records, one per remote id, keeps the
 * latest session id and random challenge for each sender. A single monitor session moves
 * cloudTalkbackState from standby to monitoring and back, with a 30-step timer running alongside
 * it. While monitoring, only the monitoring sender may open the door, and only with a KEY equal to
 * cloudEncrypt of the random number it was last given; replies go out through
 * CloudProtocol.cloudSendData and state changes are posted as TalkBackEvents on EventBus.
 */
package com.rensanex.h.os06.business.cloud_talkback;

import com.rensanex.general.randomkey_unlock.RandomKeyListManager;
import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.PrintUtil;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.presenter.TalkBackEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudBussiness implements CloudMedia.CloudMediaStateChangeCallback {
    private final String TAG = CloudDataParsing.class.getSimpleName();
    /**
     * Cap on cloudConnectList; when it is full, cloudConnectAdd drops the oldest entry.
     */
    private final int CLOUD_CONNECT_LIST_MAX = 50;
    private static CloudBussiness cloudBussiness = null;
    /**
     * Number of timer steps for a monitor session; the countdown that gets posted is this value
     * minus the timer's life.
     */
    private final int CLOUD_COUNTDOWN_MAX = 30;

    private String localCid = "0";
    private List<CloudConnectInfo> cloudConnectList = new ArrayList<CloudConnectInfo>();
    private CloudDataParsing cloudDataParsing = null;
    private CloudMedia cloudMedia = null;
    private ICloudCallBack iCloudCallBack = null;

    public static final int CLOUD_STA_NORMALSTANBY = 0;
    public static final int CLOUD_STA_MONITORING = 1;
    /**
     * Only CLOUD_STA_NORMALSTANBY or CLOUD_STA_MONITORING is ever assigned here; it gates
     * MONITOR_ASK, OPEN_DOOR, pushToApp and cloudHandUp.
     */
    private int cloudTalkbackState = CLOUD_STA_NORMALSTANBY;
    /**
     * Remote id of the current monitor peer, set together with cloudTalkbackSessionId on a
     * MONITOR_ASK received in standby and read by the OPEN_DOOR check, the countdown events and
     * cloudHandUp.
     */
    private String cloudTalkbackDest = null;
    private Object cloudTalkbackLock = new Object();
    private String cloudTalkbackSessionId = null;


    /**
     * Connection record for one remote id; randomNum holds the challenge last sent by RANDOM_ASK,
     * or null after any other update to the record.
     */
    private class CloudConnectInfo{
        public String cid;
        public String sessionId;
        public String randomNum;


        public CloudConnectInfo(String cid,String sesssionId,String randomNum) {
            this.cid = cid;
            this.sessionId = sesssionId;
            this.randomNum = randomNum;
        }
    }

    private CloudBussiness(){
        cloudDataParsing = CloudDataParsing.getInstance();
        // Registers for TalkBackEvents, which include the ones this class posts itself;
        // onMoonEvent reacts only to USER_HAND_UP.
        EventBus.getDefault().register(this);
        cloudDataParsing.setRecvCallback(new CloudDataParsing.CloudRecvCallback() {

            @Override
            public int cloudRecvDeal(final CloudDataBean bean) {
                int cmd = -1;
                CloudDataBean cloudDataBean = null;
                String randomNum = null;
                // A message for another cid is rejected with -1 before its command is read.
                if(!bean.getDestAddr().equals(getLocalCid())){
                    LogUtil.w(TAG,"no match cid!");
                    return -1;
                }
                // An unknown command name leaves cmd at -1, which falls to the default case and
                // returns 0.
                switch (bean.getCmd()){
                    case "ADD":
                        cmd = 0;
                        break;
                    case "MONITOR_ASK":
                        cmd = 1;
                        break;
                    case "OPEN_DOOR":
                        cmd = 2;
                        break;
                    case "PUSH_REPLY":
                        cmd = 3;
                        break;
                    case "RANDOM_ASK":
                        cmd = 4;
                        break;
                    case "UNLOCK_KEY_ASK":
                        cmd = 5;
                        break;
                    case "UNLOCK_PASSWD_ASK":
                        cmd = 6;
                        break;
                }
                switch (cmd){
                    case 0:
                        // The connection is recorded first so the add result callback can look up
                        // the session id by the sender's id; the record stays even if ADDR fails
                        // to parse below.
                        cloudConnectAdd(new CloudConnectInfo(bean.getSrcAddr(),bean.getSessionId(),null));
                         /* 添加云账号 */
                         String appAccount = CloudDataParsing.getArgValue(bean,"ACCOUNT");
                         String addr = CloudDataParsing.getArgValue(bean,"ADDR");
                         LogUtil.d(TAG,"SessionId:" + bean.getSessionId() + " Account:" + appAccount + " addr:" + addr);
                         // ADDR must have six dot-separated parts; otherwise no add is attempted,
                         // no ADDACK is sent and -1 is returned.
                         byte[] destAddr = addrStringToByte(addr);
                         if(destAddr == null){
                             LogUtil.e(TAG,"CLOUD_CMD_ADD: dest addr parsing erro!");
                             return -1;
                         }
                         PrintUtil.printBuffer("destAddr",destAddr);
                         CloudManage.getInstance().cloudAddAccount(bean.getSrcAddr(), appAccount, destAddr, new CloudManage.CloudAccountAddCallback() {
                             @Override
                             public void cloudAccountAddReslut(String id, byte[] addr, String appAccount, boolean isSucceeded) {
                                 LogUtil.d(TAG,"add appAccount result:" + isSucceeded);
                                 CloudDataBean cloudDataBean = new CloudDataBean();
                                 cloudDataBean.setSessionId(getCloudConnectSessionId(id));
                                 cloudDataBean.setCmd("ADDACK");
                                 cloudDataBean.setSrcAddr(getLocalCid());
                                 cloudDataBean.setDestAddr(id);
                                 cloudDataBean.setSessionId(getCloudConnectSessionId(id));
                                 JSONObject jsonObject = new JSONObject();
                                 try {
                                     // RESULT is "0" on success and "1" on failure.
                                     if(isSucceeded){
                                         jsonObject.put("RESULT","0");
                                     } else {
                                         jsonObject.put("RESULT","1");
                                     }
                                 } catch (JSONException e) {
                                     e.printStackTrace();
                                 }
                                 cloudDataBean.setArg(jsonObject);
                                 CloudProtocol.cloudSendData(cloudDataBean);
                             }
                         });
                        break;
                    case 2:
                        /* 开锁  */
                        if(cloudTalkbackState != CLOUD_STA_MONITORING){
                            break;
                        }
                        if(cloudTalkbackDest.equals(bean.getSrcAddr())){
                            String destKey = CloudDataParsing.getArgValue(bean,"KEY");
                            randomNum = getCloudConnectRandomNum(bean.getSrcAddr());
                            // The key must equal cloudEncrypt of the random number stored for this
                            // sender. A missing KEY, no stored challenge or a mismatch ends
                            // handling with no reply.
                            if(destKey == null || randomNum == null || !CloudProtocol.cloudEncrypt(randomNum).equals(destKey)){
                                break;
                            }

                            LogUtil.d(TAG,"Open door----------------------------->cloud");
                            if(iCloudCallBack != null){
                                iCloudCallBack.openDoor();
                            }
                            /* 更新云账号连接信息 */
                            cloudConnectAdd(new CloudConnectInfo(bean.getSrcAddr(),bean.getSessionId(),null));
                        }
                        break;
                    case 3:
                        break;
                    case 4:
                        /* 请求生成随机数 */
                        JSONObject jsonObject = new JSONObject();
                         cloudDataBean = new CloudDataBean();
                         cloudDataBean.setSessionId(bean.getSessionId());
                         cloudDataBean.setDestAddr(bean.getSrcAddr());
                         cloudDataBean.setSrcAddr(localCid);
                         cloudDataBean.setCmd("RANDOM_REPLY");
                        String knownSessionId = getCloudConnectSessionId(bean.getSrcAddr());
                        // A repeat RANDOM_ASK in the same session gets the challenge already
                        // stored. A new session, or a record with no challenge, gets the first
                        // group of a random UUID, which is 8 hex characters.
                        if(knownSessionId != null && knownSessionId.equals(bean.getSessionId()) && getCloudConnectRandomNum(bean.getSrcAddr()) != null){
                            randomNum = getCloudConnectRandomNum(bean.getSrcAddr());
                        } else {
                            randomNum = UUID.randomUUID().toString().split("-")[0];
                        }
                         try {
                             jsonObject.put("RANDOM",randomNum);
                         } catch (JSONException e) {
                             e.printStackTrace();
                         }
                         cloudDataBean.setArg(jsonObject);
                         CloudProtocol.cloudSendData(cloudDataBean);
                        /* 更新云账号连接信息 */
                         cloudConnectAdd(new CloudConnectInfo(bean.getSrcAddr(),bean.getSessionId(),randomNum));
                        break;
                    case 1:
                        /* 视频监控请求 */
                        jsonObject = new JSONObject();
                        cloudDataBean = new CloudDataBean();
                        cloudDataBean.setSrcAddr(localCid);
                        cloudDataBean.setCmd("MONITOR_REPLY");
                        cloudDataBean.setDestAddr(bean.getSrcAddr());
                        cloudDataBean.setSessionId(bean.getSessionId());
                        String result = null;
                        // In standby the sender becomes the monitor peer. While monitoring, the
                        // current peer gets OK again and any other sender gets BUSY.
                        if(cloudTalkbackState == CLOUD_STA_NORMALSTANBY){
                            cloudConnectAdd(new CloudConnectInfo(bean.getSrcAddr(),bean.getSessionId(),null));
                            cloudTalkbackDest = bean.getSrcAddr();
                            cloudTalkbackSessionId = bean.getSessionId();
                            result = "OK";
                        } else {
                            if(cloudTalkbackDest.equals(bean.getSrcAddr())){
                                result = "OK";
                            } else {
                                result = "BUSY";
                            }
                        }
                        try {
                            jsonObject.put("RESULT",result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        cloudDataBean.setArg(jsonObject);
                        CloudProtocol.cloudSendData(cloudDataBean);
                        // The state is still unchanged here, so the timer and the MONITORRING
                        // event start only for a session begun by this request; a repeat OK to the
                        // current peer does not restart them.
                        if(cloudTalkbackState == CLOUD_STA_NORMALSTANBY) {
                            // Registers a timer named cloud_monitor_timer with CLOUD_COUNTDOWN_MAX
                            // and two 1000 values. The callback hangs up when the life it receives
                            // equals the life ExTimerManage reports for that name; otherwise it
                            // posts MONITOR_COUNT with COUNT set to 30 minus life, so a life of 10
                            // posts 20.
                            ExTimerManage.registerExTimer("cloud_monitor_timer", CLOUD_COUNTDOWN_MAX, 1000, 1000, new ExTimerManage.TimerRun() {
                                @Override
                                public void run(String name, int life) {
                                    if(ExTimerManage.getExtimerLife(name) == life){
                                        /* 挂断 */
                                        cloudHandUp();
                                    } else {
                                        try {
                                            JSONObject j = new JSONObject();
                                            j.put("EVENT_MODULE_NAME", CloudBussiness.class.getSimpleName());
                                            j.put("EVENT_TYPE", "MONITOR_COUNT");
                                            j.put("DEST", cloudTalkbackDest);
                                            j.put("COUNT", CLOUD_COUNTDOWN_MAX - life);
                                            TalkBackEvent event = new TalkBackEvent(j);
                                            EventBus.getDefault().post(event);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            // Set only after the reply and the timer, so both checks above see the
                            // state the request arrived in.
                            cloudTalkbackState = CLOUD_STA_MONITORING;
                            try {
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("EVENT_MODULE_NAME",CloudBussiness.class.getSimpleName());
                                jsonObject1.put("EVENT_TYPE","MONITORRING");
                                jsonObject1.put("DEST",cloudTalkbackDest);
                                TalkBackEvent talkBackEvent = new TalkBackEvent(jsonObject1);
                                EventBus.getDefault().post(talkBackEvent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 5:
                        // Unlock-key and unlock-password requests are both passed to
                        // RandomKeyListManager as they are, without the monitor or challenge
                        // checks that OPEN_DOOR uses.
                        RandomKeyListManager.getInstance().handleRandomKeyBean(bean);
                        break;
                    case 6:
                        RandomKeyListManager.getInstance().handleRandomKeyBean(bean);
                        break;
                    default:
                        break;
                }
                return 0;
            }
        });
    }

    public static CloudBussiness getInstance(){
        synchronized (CloudBussiness.class){
            if(cloudBussiness == null){
                cloudBussiness = new CloudBussiness();
            }
            return cloudBussiness;
        }
    }

    /**
     * Splits a dotted address into exactly six parts and keeps element 1 of what hexStr2Bytes
     * returns for each part. Any other part count, such as three for "1.2.3", returns null.
     */
    private byte[] addrStringToByte(String str){
        byte[] returnValue = new byte[6];
        String[] resultStrings = str.split("\\.");
        if(resultStrings.length != 6){
            LogUtil.d(TAG,"addr split:" + resultStrings.length);
            return null;
        }
        for(int i = 0;i < 6;i++){
            returnValue[i] = ChangNumUtils.hexStr2Bytes(resultStrings[i])[1];
        }
        return returnValue;
    }


    public void setiCloudCallBack(ICloudCallBack iCloudCallBack) {
        this.iCloudCallBack = iCloudCallBack;
    }


    /**
     * 空闲时返回0，正在对讲时返回-1
     */
    public int pushToApp(String account){
        // Only reports whether a session is running; nothing is sent and the account is not used.
        if(cloudTalkbackState != CLOUD_STA_NORMALSTANBY){
            LogUtil.w(TAG,"push to app fail, busy now!");
            return -1;
        }

        return 0;
    }




    public int getCloudTalkbackState() {
        return cloudTalkbackState;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMoonEvent(TalkBackEvent msg){
        JSONObject jsonObject = msg.getMessage();
        try {
            // A message without EVENT_TYPE throws JSONException, which is caught and printed.
            // Every type other than USER_HAND_UP is ignored, including the ones this class posts.
            switch (jsonObject.get("EVENT_TYPE").toString()){
                case "USER_HAND_UP":
                    synchronized (cloudTalkbackLock) {
                        LogUtil.v(TAG, "USER_HANDUP_EVENT");
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setLocalCid(String cid){
        localCid = cid;
        LogUtil.d(TAG,"Local cid:" + cid);
    }

    public String getLocalCid() {
        return localCid;
    }


    /* 云对讲中挂断 */
    public void cloudHandUp(){
        // Does nothing outside a monitor session. Otherwise it sends HANGUP with INFO NORMAL to
        // the stored peer and session, returns to standby and posts HAND_UP; the timer callback
        // and a lost video connection both end sessions here.
        if(cloudTalkbackState != CLOUD_STA_MONITORING){
            return ;
        }
        JSONObject jsonObject = new JSONObject();
        CloudDataBean cloudDataBean = new CloudDataBean();
        cloudDataBean.setSessionId(cloudTalkbackSessionId);
        cloudDataBean.setCmd("HANGUP");
        cloudDataBean.setSrcAddr(localCid);
        cloudDataBean.setDestAddr(cloudTalkbackDest);
        try {
            jsonObject.put("INFO","NORMAL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cloudDataBean.setArg(jsonObject);
        CloudProtocol.cloudSendData(cloudDataBean);
        cloudTalkbackState = CLOUD_STA_NORMALSTANBY;
        try {
            JSONObject j = new JSONObject();
            j.put("EVENT_MODULE_NAME",CloudBussiness.class.getSimpleName());
            j.put("EVENT_TYPE","HAND_UP");
            j.put("DEST",cloudTalkbackDest);
            j.put("TYPE","HandUp Normal");
            TalkBackEvent event = new TalkBackEvent(j);
            EventBus.getDefault().post(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps at most one record per cid and moves an updated sender to the end. If 50 records
     * remain after that removal, index 0, the least recently updated, is dropped first.
     */
    private void cloudConnectAdd(CloudConnectInfo  cloudConnectInfo){
        CloudConnectInfo findInfo = cloudConnectFind(cloudConnectInfo.cid);
        if(findInfo != null){   /* 云链接已存在 */
            cloudConnectList.remove(findInfo);
        }
        if(cloudConnectList.size() >= CLOUD_CONNECT_LIST_MAX){
            cloudConnectList.remove(0);
        }
        cloudConnectList.add(cloudConnectInfo);
    }

    /**
     * Linear search by cid; returns null when the sender has no record.
     */
    private CloudConnectInfo cloudConnectFind(String cid){
        for(CloudConnectInfo info:cloudConnectList){
            if(info.cid.equals(cid)){
                return info;
            }
        }
        return null;
    }

    private String getCloudConnectSessionId(String cid){
        CloudConnectInfo info = cloudConnectFind(cid);
        if(info == null){
            return null;
        } else {
            return info.sessionId;
        }
    }

    private String getCloudConnectRandomNum(String cid){
        CloudConnectInfo info = cloudConnectFind(cid);
        if(info == null){
            return null;
        } else {
            return info.randomNum;
        }
    }

    @Override
    public void videoStateChange(boolean isConnect) {
        // Losing video ends any monitor session; cloudHandUp does nothing if already in standby.
        if(!isConnect){
            cloudHandUp();
        }
    }

    @Override
    public void audioStatePlayChange(boolean isConnect) {

    }

    @Override
    public void audioStateRecordChange(boolean isConnect) {

    }
}
