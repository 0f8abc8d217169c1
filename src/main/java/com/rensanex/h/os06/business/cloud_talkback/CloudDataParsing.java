/*
 * Turns a text message of '#'-separated KEY=VALUE pairs into a CloudDataBean and hands it to the
 * one registered CloudRecvCallback. SESSIONID, SRC, DEST and CMD fill bean fields, and every other
 * pair goes into the arg JSON, which getArgValue reads back.
 */
package com.rensanex.h.os06.business.cloud_talkback;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudDataParsing {
    private final String TAG = CloudDataParsing.class.getSimpleName();
    private static CloudDataParsing cloudDataParsing = null;

    private CloudRecvCallback cloudRecvCallback = null;

    private CloudDataParsing(){
    }

    public static CloudDataParsing getInstance(){
        synchronized (CloudDataParsing.class){
            if(cloudDataParsing == null){
                cloudDataParsing = new CloudDataParsing();
            }
            return cloudDataParsing;
        }
    }


    public void handleMsg(String msg){
        CloudDataBean cloudDataBean = new CloudDataBean();
        JSONObject jsonObject = new JSONObject();
        String[] argStrings = msg.split("#");
        // A pair that does not split into exactly two parts, such as "FLAG" or "K=a=b", is
        // skipped, and a repeated key keeps its last value. For "SRC=12#DEST=34#CMD=ADD#ACCOUNT=x"
        // the arg holds only ACCOUNT.
        for(int i = 0; i < argStrings.length; i++){
            String[] values = argStrings[i].split("=");
            if(values.length != 2){
                continue;
            }
            if(values[0].equals("SESSIONID")){
                cloudDataBean.setSessionId(values[1]);
            } else if (values[0].equals("SRC")) {
                cloudDataBean.setSrcAddr(values[1]);
            }else if (values[0].equals("DEST")) {
                cloudDataBean.setDestAddr(values[1]);
            }else if (values[0].equals("CMD")) {
                cloudDataBean.setCmd(values[1]);
            } else {
                try {
                    jsonObject.put(values[0],values[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        cloudDataBean.setArg(jsonObject);
        // With no callback set, the parsed message is dropped; the callback's return value is
        // ignored.
        if(cloudRecvCallback != null){
            cloudRecvCallback.cloudRecvDeal(cloudDataBean);
        }
    }

    public static String getArgValue(CloudDataBean cloudDataBean,String key){
        JSONObject jsonObject = cloudDataBean.getArg();
        try {
            // Returns null when the key is absent, since getString throws JSONException for a
            // missing key.
            return jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }



    public void setRecvCallback(CloudRecvCallback recvCallback){
        cloudRecvCallback = recvCallback;
    }


    public interface CloudRecvCallback{
        public int cloudRecvDeal(CloudDataBean cloudDataBean);
    }
}
