/*
 * Keeps the device logged in to the cloud server and allows server requests only while a login
 * holds. One instance, made by getInstance, listens for connection and EventBus events and starts
 * a thread that logs in again every 60 to 80 seconds; cell-code and network events also trigger an
 * immediate login. Every login goes through loginInNow, where loginFlag allows only one request at
 * a time. The result returns to callbackResult, which logs the cloud module in with the licence
 * and broadcasts the stored login on EventBus. Unlock and account requests reach
 * CloudFunctionManager only while a sessionId is stored.
 */
package com.rensanex.h.os06.business.cloud.server;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.MD5Util;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.business.cloud.server.bean.AppAccountsResultBean;
import com.rensanex.h.os06.business.cloud.server.bean.LoginResultBean;
import com.rensanex.h.os06.business.cloud.server.bean.UnlockResultBean;
import com.rensanex.h.os06.business.cloud.transmission.IConnectStateListener;
import com.rensanex.h.os06.business.event_manage.EventBean;

import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudServeBussiniss implements IConnectStateListener, CloudFunctionManager.IResultCallback<LoginResultBean> {

    private final String TAG = CloudServeBussiniss.class.getSimpleName();

    private static CloudServeBussiniss instance;

    private CloudFunctionManager model;
    /**
     * Started once in the constructor; its run loop has no exit condition.
     */
    private LoginThread loopThread = null;

    /**
     * Runs once, through getInstance. Registering with EventBus here lets Eventnotice receive
     * events, and the login loop starts at once, though its first attempt waits one 60–80 s
     * interval.
     */
    private CloudServeBussiniss() {
        model = new CloudFunctionManager();

        //添加网络监听
        MyApp.getmCloudModule().addConnectStateListener(this);

        EventBus.getDefault().register(this);

        if (null == loopThread) {
            loopThread = new LoginThread();
        }
        loopThread.start();

    }

    /**
     * True while a login request is pending; loginInNow skips new attempts while it is set, and
     * callbackResult and the loop thread clear it.
     */
    private boolean loginFlag = false;

    public static CloudServeBussiniss getInstance() {
        if (null == instance) {
            instance = new CloudServeBussiniss();
        }
        return instance;
    }

    /**
     * Stores a cell code pushed to the device and then logs in at once. The setting is written
     * only when cellCode is non-null and differs from the stored value, and it is then read back,
     * so a null argument falls back to the stored code.
     */
    public void saveCellCode(String cellCode) {
        LogUtil.i(TAG, "收到小区识别码下发请求...");

        String readSettingItem = MyApp.getSettingBusiness().readSettingItem("CELL_CODE");
        if (null != cellCode) {
            if (!cellCode.equals(readSettingItem)) {
                MyApp.getSettingBusiness().setSettingItem("CELL_CODE", cellCode);
            }
        }

        final String CELL_CODE = MyApp.getSettingBusiness().readSettingItem("CELL_CODE");
        final String roomNumber = MyApp.getSettingBusiness().readSettingItem("doorNumber");

        // The account is the MAC setting without colons and the password is its MD5 hash, e.g.
        // "AA:BB:CC:DD:EE:FF" becomes account "AABBCCDDEEFF".
        final String account = getServerAccount();
        final String pwd = MD5Util.getMD5(account);

        loginInNow(account, pwd, CELL_CODE, roomNumber);
    }

    public String getCellCode(){
        return MyApp.getSettingBusiness().readSettingItem("CELL_CODE");
    }

    public String getLoaclAddr(){
        return MyApp.getSettingBusiness().readSettingItem("doorNumber");
    }

    /**
     * A null "mac" setting throws NullPointerException here.
     */
    public String getServerAccount() {
        return MyApp.getSettingBusiness().readSettingItem("mac").replace(":","");
    }

    /**
     * 远端随机密码开锁
     */
    public void randomKeyUnlock(int unlockType, String key, CloudFunctionManager.IResultCallback<UnlockResultBean> callback) {
        LogUtil.i(TAG,"unlock sessionId :" + LoginResultBean.getInstance().getSessionId());

        // With no stored sessionId (never logged in, or cleared by a failed login) the callback
        // gets "-5001" at once on this thread and no request is sent.
        if (StringUtil.isEmpty(LoginResultBean.getInstance().getSessionId())) {
            UnlockResultBean bean = new UnlockResultBean();
            bean.setResultCode("-5001");
            callback.callbackResult(bean);
        }else{
            model.randomKeyUnlock(unlockType,key,callback);
        }
    }

    public void getAppAccounts(String roomNumber, CloudFunctionManager.IResultCallback<AppAccountsResultBean> callback) {

        // Without a sessionId the empty result is returned synchronously, the same result
        // CloudFunctionManager gives on failure.
        if (StringUtil.isEmpty(LoginResultBean.getInstance().getSessionId())) {
            LogUtil.e(TAG, "session id is null...");
            callback.callbackResult(new AppAccountsResultBean(0, new ArrayList()));
        } else {
            LogUtil.i(TAG, "roomNumber:" + roomNumber);
            model.getAppAccounts(roomNumber, callback);
        }

    }

    /**
     * Always returns true: the real outcome arrives later in callbackResult, and the call is
     * dropped when a login is already pending.
     */
    public boolean login(final String account, final String pwd) {

        final String roomNumber = MyApp.getSettingBusiness().readSettingItem("doorNumber");

        final String CELL_CODE = MyApp.getSettingBusiness().readSettingItem("CELL_CODE");

        loginInNow(account, pwd, CELL_CODE, roomNumber);

        return true;
    }

    /**
     * devType is "1" when the doortype setting is "WALLDOORSTATION" and "0" otherwise; this object
     * is passed as the callback, so the result comes back to callbackResult.
     */
    private void loginInNow(String accout, String password, String cellCode, String roomNumber) {

        if (!loginFlag) {
            loginFlag = true;
            if ("WALLDOORSTATION".equals(MyApp.getSettingBusiness().readSettingItem("doortype"))) {

                model.login(accout, password,"1", cellCode,roomNumber,this);
            } else {
                model.login(accout, password,"0", cellCode,roomNumber,this);
            }
        }

    }

    @Override
    public void callbackResult(LoginResultBean bean) {

        // Null means the request failed. A reply counts as a login only with a non-empty sessionId
        // and a non-null licence, and only then is the cloud module logged in with that licence.
        if (null != bean) {
            if (StringUtil.isNotEmpty(bean.getSessionId())
                    && null != bean.getLicence()) {
                MyApp.getmCloudModule().login(bean.getLicence(), "");

                //发送登录成功的通知
                EventBus.getDefault().post(LoginResultBean.getInstance());
            }
        }

        // Cleared on every outcome, success or failure, so the next loginInNow can send again.
        loginFlag = false;
    }

    /**
     * 事件接收
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void Eventnotice(EventBean msg) {

        // Runs on an EventBus background thread. Event names are first mapped to action codes, and
        // only 1 (cell code) and 2 (network) are handled below, so device-address and disconnect
        // events cause no action.
        try {

            final String roomNumber = MyApp.getSettingBusiness().readSettingItem("doorNumber");
            final String account = getServerAccount();
            final String pwd = MD5Util.getMD5(account);
            final String CELL_CODE = MyApp.getSettingBusiness().readSettingItem("CELL_CODE");

            int action = -1;

            switch (msg.getEvent()) {
                case "CUSTOM_CELL_CODE_EVENT":
                    action = 1;
                    break;
                case "CUSTOM_DEVICE_ADDR_EVENT":
                    action = 0;
                    break;
                case "CUSTOM_YZX_DISCONNECT_EVENT":
                    action = 3;
                    break;
                case "CUSTOM_NETWORK_MANAGE_EVENT":
                    action = 2;
                    break;
                default:
                    break;
            }

            switch (action) {
                case 1:

                    //获取到小区识别码
                    saveCellCode(msg.arg2);
                    break;
                case 2:
                    // For the network event, arg1 values 0, 1 and 2 each trigger a login; any
                    // other value is ignored.
                    switch (msg.getArg1()) {
                        case 0:
                        case 1:
                            //重连
                            loginInNow(account, pwd, CELL_CODE, roomNumber);
                            break;
                        case 2:
                            loginInNow(account, pwd, CELL_CODE, roomNumber);
                            break;
                            default:
                                break;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void heartPacket(int flag){

    }

    /**
     * 连接状态改变回调
     */
    @Override
    public void callbackAVideoConnectState(int state) {

    }

    /**
     * Re-login loop. Each pass sleeps, logs the cloud module out if it reports no connection,
     * clears loginFlag and logs in again, so a login whose callback never arrived cannot block
     * later attempts.
     */
    class LoginThread extends Thread {

        @Override
        public void run() {
            while (true) {
                try {
                    //每隔60~80秒检测一次
                    Random random = new Random();
                    // nextInt(80) gives 0–79, % 21 maps that to 0–20, +60 gives 60–80 seconds, and
                    // ×1000 converts to ms; e.g. 45 → 45 % 21 = 3 → 63 → 63000 ms.
                    int waitting = (random.nextInt(80) % (81 - 60) + 60) * 1000;

                    Thread.sleep(waitting);

                    final String roomNumber = MyApp.getSettingBusiness().readSettingItem("doorNumber");
                    final String account = getServerAccount();
                    final String pwd = MD5Util.getMD5(account);
                    final String CELL_CODE = MyApp.getSettingBusiness().readSettingItem("CELL_CODE");

                    if (!MyApp.getmCloudModule().checkConnectState()) {
                        LogUtil.i(TAG, "云之讯服务器已断开...，正在重新登录");
                        MyApp.getmCloudModule().logout();
                    }
                    loginFlag = false;
                    loginInNow(account, pwd, CELL_CODE, roomNumber);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt only clears loginFlag; the loop continues and sleeps again.
                    loginFlag = false;
                }
            }
        }
    }
}
