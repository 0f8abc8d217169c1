/*
 * Turns one incoming JSON text message into a CloudTalkBackDataBean and hands it to the single
 * registered callback. A lazily created shared instance holds that callback, so setRecvCallback
 * must run before handleMsg or parsed messages are dropped. The four header keys come from
 * CloudTalkBackProtocol. The whole JSON object is kept as the argument so getArgValue can read
 * command-specific fields later.
 */
package com.rensanex.h.os06.business.cloud.talkback;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudTalkBackDataParsing {
    private final String TAG = CloudTalkBackDataParsing.class.getSimpleName();
    private static CloudTalkBackDataParsing CloudTalkBackDataParsing = null;
    public interface CloudRecvCallback{
        public int cloudRecvDeal(CloudTalkBackDataBean cloudTalkBackDataBean);
    }
    private CloudRecvCallback cloudRecvCallback = null;

    private CloudTalkBackDataParsing(){

    }

    public static CloudTalkBackDataParsing getInstance(){
        // The lock covers both the null check and the creation, so concurrent first calls still
        // end up with one instance.
        synchronized (CloudTalkBackDataParsing.class) {
            if (CloudTalkBackDataParsing == null) {
                CloudTalkBackDataParsing = new CloudTalkBackDataParsing();
            }
        }
        return CloudTalkBackDataParsing;
    }

    public void setRecvCallback(CloudRecvCallback callback){
        this.cloudRecvCallback = callback;
    }

    public void handleMsg(String cloudData){
        CloudTalkBackDataBean cloudTalkBackDataBean = new CloudTalkBackDataBean();
        try {
            JSONObject jsonData = new JSONObject(cloudData);
            // Values are read with get and toString, so a number is accepted too:
            // {"sessionId":7,"source":"a","destination":"b","action":"pickReply","result":"ok"}
            // yields sessionId "7" and cmd "pickReply".
            cloudTalkBackDataBean.setSessionId(jsonData.get(CloudTalkBackProtocol.KEY_SESSIONID).toString());
            cloudTalkBackDataBean.setSrcAddr(jsonData.get(CloudTalkBackProtocol.KEY_SRCADDR).toString());
            cloudTalkBackDataBean.setDestAddr(jsonData.get(CloudTalkBackProtocol.KEY_DESTADDR).toString());
            cloudTalkBackDataBean.setCmd(jsonData.get(CloudTalkBackProtocol.KEY_CMD).toString());
            cloudTalkBackDataBean.setArg(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed text or any missing header key ends here, so the callback only ever sees
            // beans with all four header fields set.
            return;
        }

        if (cloudRecvCallback != null){
            // The int the callback returns is ignored.
            cloudRecvCallback.cloudRecvDeal(cloudTalkBackDataBean);
        }
    }

    /**
     * Reads a string field from the stored JSON, e.g. "ok" for key result in the example above.
     * Returns null after printing the exception when the key is absent or unreadable, so callers
     * must check for null.
     */
    public static String getArgValue(CloudTalkBackDataBean cloudTalkBackDataBean, String key){
        JSONObject jsonArg = cloudTalkBackDataBean.getArg();
        try {
            return jsonArg.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
