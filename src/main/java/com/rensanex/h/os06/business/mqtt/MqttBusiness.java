/*
 * Routes incoming RabbitMQ messages to registered callbacks by their "code" field, and sends
 * outgoing JSON to the sync server. The singleton subscribes the handler from getHandler() to the
 * shared RabbitMqConnect when it is first built. After that, messageDeal gets each message as a
 * String in msg.obj and parses it. Every registered bean whose functionCode equals the message's
 * code then receives the unparsed string. The registrations sit in one plain list that
 * registerHandler, unregisterHandler and messageDeal all share.
 */
package com.rensanex.h.os06.business.mqtt;

import android.os.Message;
import android.util.Log;

import com.rensanex.general.mqtt.RabbitMqConnect;
import com.rensanex.h.os06.business.BaseBusiness;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**mqtt处理
 *
 */

public class MqttBusiness extends BaseBusiness {


    private final String TAG = MqttBusiness.class.getSimpleName();

    private static MqttBusiness mMqttBusiness;

    /**
     * Several beans may share a code, and each of them is called in list order. One callback may
     * also appear under different codes.
     */
    private List<HandlerBean> mqttHandlers = new ArrayList<>();

    private Thread thread = null;
    private RabbitMqConnect mRabbitMqConnect;


    //保存方法标识与接口回调的类
    private class HandlerBean{

        private String functionCode;
        private IMqttMessageHandler mIHanldeMqttMessage;

        public HandlerBean(String functionCode, IMqttMessageHandler iMqttMessageHandler){
            this.functionCode = functionCode;
            this.mIHanldeMqttMessage = iMqttMessageHandler;
        }
    }

    /**
     * The subscription happens inside the constructor, so messages can start arriving as soon as
     * the first getInstance call returns.
     */
    private MqttBusiness(){
         mRabbitMqConnect = RabbitMqConnect.getInstance();
         mRabbitMqConnect.subscribe(getHandler());
    }

    public static MqttBusiness getInstance(){

        synchronized (MqttBusiness.class ){
            if (mMqttBusiness == null){
                mMqttBusiness = new MqttBusiness();
            }
        }

        return mMqttBusiness;
    }



    /**向同步服务发送消息
     *
     * @param modelJson
     */
    public void publishMessageToSyncServer(String modelJson){

        mRabbitMqConnect.publishMessageToSyncServer(modelJson);

    }


    @Override
    protected void messageDeal(Message msg) {

        String model = (String) msg.obj;
        Log.v("MqttBusiness","收到消息"+model);
        try {
            JSONObject object = new JSONObject(model);
            // If the text is not valid JSON, or has no "code" field, an exception is thrown here.
            // The catch below swallows it, so no callback runs for that message.
            String code = object.getString("code");

            //遍历所有接口回调，调用code对应的方法
            for (int i = 0; i < mqttHandlers.size() ; i++) {

                HandlerBean bean = mqttHandlers.get(i);
                if (bean == null){
                    continue;
                }
                if (code.equals(bean.functionCode)){
                    // The full original string is passed, not the parsed object. If a callback
                    // throws, the catch below ends the loop, and later matching beans are skipped
                    // for this message.
                    bean.mIHanldeMqttMessage.hadleMqttMessage(model);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**注册handler
     * @param functionCode
     * @param mIHanldeMqttMessages
     * @return
     */
    public boolean registerHandler(String functionCode,IMqttMessageHandler mIHanldeMqttMessages){
        if(!mqttHandlers.contains(mIHanldeMqttMessages)){
            HandlerBean bean = new HandlerBean(functionCode,mIHanldeMqttMessages);
            mqttHandlers.add(bean);
        }
        // Always reports true, whether or not a bean was added.
        return true;
    }

    /**反注册handler
     * @param mIHandleMqttMessages
     * @return
     */
    public boolean unregisterHandler(IMqttMessageHandler mIHandleMqttMessages){
        //移除所有绑定该回调的HandlerBean
        for (int i = mqttHandlers.size() - 1; i >= 0; i--) {
            // The loop walks from the end, so removing index i does not shift entries that are
            // still to be checked. The identity comparison drops every bean holding this exact
            // callback, under any code.
            HandlerBean bean = mqttHandlers.get(i);
            if (bean != null && bean.mIHanldeMqttMessage == mIHandleMqttMessages) {
                mqttHandlers.remove(i);
            }
        }
        return true;
    }



}
