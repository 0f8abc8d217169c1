/*
 * Handles incoming cloud protocol messages and runs one cloud account-add request at a time, with
 * retries. messageDeal switches on the operation code: it answers CID queries addressed to this
 * device, passes pushed CIDs to the app and acknowledges them, and completes a pending account-add
 * when a matching reply arrives. cloudAddAccount stores the request in fields, sends the ask and
 * starts a timer that resends it and finally reports failure. The reply handler and the timer's
 * last tick clear the same fields, which frees the slot for the next add.
 */
package com.rensanex.h.os06.business.cloud_talkback;

import android.os.Message;

import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.business.BaseBusiness;
import com.rensanex.h.os06.business.protocol.BaseCommonData;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;

import java.io.UnsupportedEncodingException;

public class CloudManage extends BaseBusiness {
    private static CloudManage cloudManage = null;

    private final String TAG = CloudManage.class.getSimpleName();

    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls cannot
     * create two instances.
     */
    public static CloudManage getInstance(){
        synchronized (CloudManage.class){
            if(cloudManage == null)
                cloudManage = new CloudManage();
        }
        return cloudManage;
    }

    @Override
    protected void messageDeal(Message msg){
        boolean flag;
        BaseCommonData commonData = (BaseCommonData) msg.obj;
        LogUtil.d(TAG, "Cloud msg recv:" + commonData.getOperationCode());
        switch (commonData.getOperationCode()){
            case 0x01:
                // Replies only when the first three bytes of the destination address match this
                // device's local address.
                if(ChangNumUtils.bytesCompare(commonData.getDes_address(), 0, GVS_Protocol.localAddr, 0, 3)){
                    GVS_Protocol.sendCloudGetCidReply(commonData.getSour_address(), commonData.getDestIp(), commonData.getDestPort(), CloudBussiness.getInstance().getLocalCid());
                }
                break;
            case 0x05:
                try{
                    // Decodes the payload as ASCII and removes every '#', so a payload of "AB12##"
                    // yields "AB12".
                    String cid = new String(commonData.getData(), "US-ASCII");
                    cid = cid.replace("#", "");
                    CloudBussiness.getInstance().pushToApp(cid);
                    // Acknowledges the push with status 0 after handing the CID to the app.
                    GVS_Protocol.sendCloudPushReply(commonData.getSour_address(), commonData.getDestIp(), commonData.getDestPort(), 0);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 0x84:
                // Drops the reply when no add is pending, or when the sender's first five address
                // bytes differ from the address the ask was sent to.
                if(!cloudAccountAddFlag) return;
                if(!ChangNumUtils.bytesCompare(commonData.getSour_address(), 0, cloudAccountAddDestAddr, 0, 5)) return;
                // Stops the retry timer first, so its third tick cannot report failure after this
                // reply has reported the result.
                ExTimerManage.destoryExTimer("Cloud_Account_Add");
                // A first data byte of 0x00 counts as success, and any other value counts as
                // failure.
                if(commonData.getData()[0] == 0x00) flag = true;
                else flag = false;
                if(cloudAccountAddCallback != null) cloudAccountAddCallback.cloudAccountAddReslut(cloudAccountAddCid, cloudAccountAddDestAddr, cloudAccountAddStr, flag);
                // Clearing the state and the flag lets the next cloudAddAccount call proceed.
                cloudAccountAddDestAddr = null;
                cloudAccountAddStr = null;
                cloudAccountAddCid = null;
                cloudAccountAddCallback = null;
                cloudAccountAddFlag = false;
        }
    }

    /**
     * True from a successful send until a reply or the timer's final tick, and it guards every
     * other field of the request.
     */
    private boolean cloudAccountAddFlag = false;
    private byte[] cloudAccountAddDestAddr = null;
    private String cloudAccountAddStr = null;
    private String cloudAccountAddCid = null;
    private CloudAccountAddCallback cloudAccountAddCallback = null;
    public static interface CloudAccountAddCallback{
        void cloudAccountAddReslut(String cid, byte[] DestAddr, String proOrNot, boolean result);
    }
    public void cloudAddAccount(String cid, String proOrNot, byte[] destAddr, CloudAccountAddCallback callback){
        // A call made while a request is pending is dropped without invoking its callback.
        if(cloudAccountAddFlag){
            LogUtil.w(TAG, "cloudAddAccount busy now");
            return;
        }

        cloudAccountAddCallback = callback;

        String destAddrStr = ConvertIP.change_IDToIP(destAddr);
        // If the address does not convert, the method returns before setting the flag, without
        // sending and without invoking the callback.
        if(destAddrStr == null){
            LogUtil.e(TAG, "cloudAddAccount: dest addr is invalid!");
            return;
        }

        cloudAccountAddDestAddr = destAddr;
        cloudAccountAddStr = proOrNot;
        cloudAccountAddCid = cid;
        cloudAccountAddFlag = true;
        GVS_Protocol.sendCloudAddAsk(cloudAccountAddDestAddr,
                destAddrStr, GVS_Protocol.COMMON_PORT, cloudAccountAddStr);
        // Resend on the first two ticks; the third tick without a reply reports failure
        ExTimerManage.registerExTimer("Cloud_Account_Add", 3, 500, 500, new ExTimerManage.TimerRun() {
            @Override
            public void run(String timerName, int runCount) {
                switch (runCount){
                    case 1:
                    case 2:
                        // The address string is rebuilt from the stored field because the local
                        // from the outer method is shadowed here.
                        String destAddrStr = ConvertIP.change_IDToIP(cloudAccountAddDestAddr);
                        GVS_Protocol.sendCloudAddAsk(cloudAccountAddDestAddr,
                                destAddrStr, GVS_Protocol.COMMON_PORT, cloudAccountAddStr);
                        break;
                    case 3:
                        // Reports failure with the stored request values, then resets the state
                        // the same way as the reply path.
                        if(cloudAccountAddCallback != null)
                            cloudAccountAddCallback.cloudAccountAddReslut(cloudAccountAddCid, cloudAccountAddDestAddr, cloudAccountAddStr, false);
                        cloudAccountAddDestAddr = null;
                        cloudAccountAddStr = null;
                        cloudAccountAddCid = null;
                        cloudAccountAddCallback = null;
                        cloudAccountAddFlag = false;
                        break;
                }
            }
        });
    }
}
