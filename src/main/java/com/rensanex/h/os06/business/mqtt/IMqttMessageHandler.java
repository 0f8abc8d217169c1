/*
 * Callback that receives an incoming message as its raw JSON string.
 */
package com.rensanex.h.os06.business.mqtt;

/**收到消息的处理接口
 */

public interface IMqttMessageHandler {

    void hadleMqttMessage(String mqttBaseModel);

}
