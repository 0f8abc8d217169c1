/*
 * Builds and sends cloud talk-back messages as flat JSON objects, and defines the key and value
 * strings that CloudTalkBackDataParsing reads on the receiving side. Each send method writes the
 * same four header keys plus a local timestamp, and all but cloudSendCallAsk add one argument
 * field. The method then logs the text and passes it, addressed to destAddr, to the
 * ICloudInterface stored by setiCloudInterface. Until that setter runs, messages are built and
 * logged but not sent. cloudEncrypt returns the MD5Util digest of its input.
 */
package com.rensanex.h.os06.business.cloud.talkback;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.MD5Util;
import com.rensanex.h.os06.business.cloud.transmission.modules.ICloudInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudTalkBackProtocol {
    private static final String TAG = CloudTalkBackProtocol.class.getSimpleName();
    /**
     * Static, so one transport serves every caller of every send method.
     */
    private static ICloudInterface iCloudInterface = null;

    /**
     * Header keys are written by every send method and read back by
     * CloudTalkBackDataParsing.handleMsg, so changing one changes the wire format on both sides.
     */
    public static final String KEY_SESSIONID = "sessionId";
    public static final String KEY_SRCADDR = "source";
    public static final String KEY_DESTADDR = "destination";
    public static final String KEY_CMD = "action";
    public static final String KEY_TIME = "time";

    /**
     * Values of the action key, in ask/reply pairs. Of these, this class sends callAsk, handUpAsk
     * and five replies.
     */
    public static final String CLOUD_CMD_CALL_ASK = "callAsk";
    public static final String CLOUD_CMD_CALL_REPLY = "callReply";
    public static final String CLOUD_CMD_HANDUP_ASK = "handUpAsk";
    public static final String CLOUD_CMD_HANDUP_REPLY = "handUpReply";
    public static final String CLOUD_CMD_PICK_ASK = "pickAsk";
    public static final String CLOUD_CMD_PICK_REPLY = "pickReply";
    public static final String CLOUD_CMD_MONITOR_ASK = "monitorAsk";
    public static final String CLOUD_CMD_MONITOR_REPLY = "monitorReply";
    public static final String CLOUD_CMD_RANDOM_ASK = "randomAsk";
    public static final String CLOUD_CMD_RANDOM_REPLY = "randomReply";
    public static final String CLOUD_CMD_UNLOCK_ASK = "unlock";
    public static final String CLOUD_CMD_UNLOCK_REPLY = "unlockReply";

    /**
     * Argument key names: result carries reply outcomes, info carries the hang-up value in
     * handUpAsk, and random carries the value in randomReply.
     */
    public static final String CLOUD_ARG_RESULT = "result";
    public static final String CLOUD_ARG_INFO = "info";
    public static final String CLOUD_ARG_RANDOM = "random";

    // 云对讲命令应答参数：result
    public static final String CLOUD_RESULT_BUSY = "busy";
    /**
     * CLOUD_HANDUP_ERROR has the same text as CLOUD_RESULT_ERROR, so the two can only be told
     * apart by the command they travel with.
     */
    public static final String CLOUD_RESULT_OK = "ok";
    public static final String CLOUD_RESULT_ERROR = "error";
    public static final String CLOUD_HANDUP_NORMAL = "normal";
    public static final String CLOUD_HANDUP_ERROR = "error";

    public static final String CLOUD_ARG_KEY = "key";

    /**
     * Must run before any send for messages to leave the device; passing null turns sending off
     * again.
     */
    public static void setiCloudInterface(ICloudInterface iCloud){
        iCloudInterface = iCloud;
    }

    // 呼叫邀请
    public static void cloudSendCallAsk(String sessionId, String srcAddr, String destAddr){
        // A new SimpleDateFormat per call keeps that non-thread-safe class from being shared
        // between callers. The time is zero-padded, 24-hour and in the device's default zone.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject sendObj = new JSONObject();
        // A null argument removes its key instead of storing it. A missing header key makes the
        // receiver's handleMsg reject the whole message.
        try {
            sendObj.put(KEY_SESSIONID, sessionId);
            sendObj.put(KEY_SRCADDR, srcAddr);
            sendObj.put(KEY_DESTADDR, destAddr);
            sendObj.put(KEY_CMD, CLOUD_CMD_CALL_ASK);
            sendObj.put(KEY_TIME, sdf.format(new Date(System.currentTimeMillis())));
        } catch (JSONException e) {
            // A JSONException is only printed; the message is still sent with whatever keys were
            // put before the failure.
            e.printStackTrace();
        }
        String sendData = sendObj.toString();
        LogUtil.d(TAG, "cloudSendData:" + sendData);
        if (iCloudInterface != null) {
            // Routes by destAddr, which is also the destination field inside the JSON.
            iCloudInterface.sendCloudData(destAddr, sendData);
        }
    }

    // 接听应答
    public static void cloudSendPickReply(String sessionId, String srcAddr, String destAddr, String result){
        // Answers a pickAsk; result is copied as given, and nothing limits it to the CLOUD_RESULT
        // values.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject sendObj = new JSONObject();
        try {
            sendObj.put(KEY_SESSIONID, sessionId);
            sendObj.put(KEY_SRCADDR, srcAddr);
            sendObj.put(KEY_DESTADDR, destAddr);
            sendObj.put(KEY_CMD, CLOUD_CMD_PICK_REPLY);
            sendObj.put(KEY_TIME, sdf.format(new Date(System.currentTimeMillis())));
            sendObj.put(CLOUD_ARG_RESULT, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sendData = sendObj.toString();
        LogUtil.d(TAG, "cloudSendData:" + sendData);
        if (iCloudInterface != null) {
            iCloudInterface.sendCloudData(destAddr, sendData);
        }
    }

    //监视应答
    public static void cloudSendMonitorReply(String sessionId, String srcAddr, String destAddr, String result){
        // Answers a monitorAsk; result goes under the result key unchecked.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject sendObj = new JSONObject();
        try {
            sendObj.put(KEY_SESSIONID, sessionId);
            sendObj.put(KEY_SRCADDR, srcAddr);
            sendObj.put(KEY_DESTADDR, destAddr);
            sendObj.put(KEY_CMD, CLOUD_CMD_MONITOR_REPLY);
            sendObj.put(KEY_TIME, sdf.format(new Date(System.currentTimeMillis())));
            sendObj.put(CLOUD_ARG_RESULT, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sendData = sendObj.toString();
        LogUtil.d(TAG, "cloudSendData:" + sendData);
        if (iCloudInterface != null) {
            iCloudInterface.sendCloudData(destAddr, sendData);
        }
    }

    //挂断请求
    public static void cloudSendHandUpAsk(String sessionId, String srcAddr, String destAddr, String result){
        // Unlike the replies, the fourth parameter is stored under info, not result, so the peer
        // reads the hang-up value from info.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject sendObj = new JSONObject();
        try {
            sendObj.put(KEY_SESSIONID, sessionId);
            sendObj.put(KEY_SRCADDR, srcAddr);
            sendObj.put(KEY_DESTADDR, destAddr);
            sendObj.put(KEY_CMD, CLOUD_CMD_HANDUP_ASK);
            sendObj.put(KEY_TIME, sdf.format(new Date(System.currentTimeMillis())));
            sendObj.put(CLOUD_ARG_INFO, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sendData = sendObj.toString();
        LogUtil.d(TAG, "cloudSendData:" + sendData);
        if (iCloudInterface != null) {
            iCloudInterface.sendCloudData(destAddr, sendData);
        }
    }

    //挂断应答
    public static void cloudSendHandUpReply(String sessionId, String srcAddr, String destAddr, String result){
        // Answers a handUpAsk, with its value under result rather than info.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject sendObj = new JSONObject();
        try {
            sendObj.put(KEY_SESSIONID, sessionId);
            sendObj.put(KEY_SRCADDR, srcAddr);
            sendObj.put(KEY_DESTADDR, destAddr);
            sendObj.put(KEY_CMD, CLOUD_CMD_HANDUP_REPLY);
            sendObj.put(KEY_TIME, sdf.format(new Date(System.currentTimeMillis())));
            sendObj.put(CLOUD_ARG_RESULT, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sendData = sendObj.toString();
        LogUtil.d(TAG, "cloudSendData:" + sendData);
        if (iCloudInterface != null) {
            iCloudInterface.sendCloudData(destAddr, sendData);
        }
    }
    //随机密钥应答
    public static void cloudSendRandomReply(String sessionId, String srcAddr, String destAddr, String result){
        // The fourth parameter is stored under random, not result.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject sendObj = new JSONObject();
        try {
            sendObj.put(KEY_SESSIONID, sessionId);
            sendObj.put(KEY_SRCADDR, srcAddr);
            sendObj.put(KEY_DESTADDR, destAddr);
            sendObj.put(KEY_CMD, CLOUD_CMD_RANDOM_REPLY);
            sendObj.put(KEY_TIME, sdf.format(new Date(System.currentTimeMillis())));
            sendObj.put(CLOUD_ARG_RANDOM, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sendData = sendObj.toString();
        LogUtil.d(TAG, "cloudSendData:" + sendData);
        if (iCloudInterface != null) {
            iCloudInterface.sendCloudData(destAddr, sendData);
        }
    }
    //开锁回复
    public static void cloudSendUnlockReply(String sessionId, String srcAddr, String destAddr, String result){
        // Answers an unlock ask; the action value sent is unlockReply, while the ask itself is
        // just "unlock".
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject sendObj = new JSONObject();
        try {
            sendObj.put(KEY_SESSIONID, sessionId);
            sendObj.put(KEY_SRCADDR, srcAddr);
            sendObj.put(KEY_DESTADDR, destAddr);
            sendObj.put(KEY_CMD, CLOUD_CMD_UNLOCK_REPLY);
            sendObj.put(KEY_TIME, sdf.format(new Date(System.currentTimeMillis())));
            sendObj.put(CLOUD_ARG_RESULT, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sendData = sendObj.toString();
        LogUtil.d(TAG, "cloudSendData:" + sendData);
        if (iCloudInterface != null) {
            iCloudInterface.sendCloudData(destAddr, sendData);
        }
    }

    public static String cloudEncrypt(String strSrc){
        // MD5 is a one-way digest, so the peer can only compare it with its own digest of the same
        // input.
        return MD5Util.getMD5(strSrc);
    }
}
