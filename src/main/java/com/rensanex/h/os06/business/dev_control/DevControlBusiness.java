package com.rensanex.h.os06.business.dev_control;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.base.UiEventBean;
import com.rensanex.h.os06.base.UiEventDefine;
import com.rensanex.h.os06.base.UiEventManage;
import com.rensanex.h.os06.business.mqtt.IMqttMessageHandler;
import com.rensanex.h.os06.business.mqtt.MqttBusiness;
import com.rensanex.h.os06.business.unlock.UnlockBusiness;
import com.rensanex.h.os06.business.unlock.UnlockInfoBean;

import org.json.JSONObject;

/**
 * 设备控制：处理同步服务器经MQ下发的设备控制命令
 *
 * 远程开锁 code="unlock"：
 *   {"code":"unlock","lockNo":0,"sourceAddr":"APP:手机号","roomNumber":"楼栋-单元-房号"}
 *   按APP开锁处理(开门、电梯联动、上报开锁记录)，并回复 {"code":"unlock","result":"ok"/"fail"}
 */
public class DevControlBusiness implements IMqttMessageHandler {

    private static final String TAG = DevControlBusiness.class.getSimpleName();
    private static final String CODE_UNLOCK = "unlock";

    private static DevControlBusiness instance = null;

    private DevControlBusiness() {
        MqttBusiness.getInstance().registerHandler(CODE_UNLOCK, this);
    }

    public static DevControlBusiness getInstance() {
        synchronized (DevControlBusiness.class) {
            if (instance == null) {
                instance = new DevControlBusiness();
            }
        }
        return instance;
    }

    @Override
    public void hadleMqttMessage(String mqttBaseModel) {
        String result = "ok";
        try {
            JSONObject jsonObject = new JSONObject(mqttBaseModel);
            LogUtil.d(TAG, "remote unlock:" + mqttBaseModel);
            UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
            unlockInfoBean.setType(UnlockBusiness.APP_UNLOCK);
            unlockInfoBean.setIsOpen((byte) 0x01);
            unlockInfoBean.setLockNo((byte) jsonObject.optInt("lockNo", 0));
            unlockInfoBean.setSourceAddr(jsonObject.optString("sourceAddr", "APP:"));
            String roomNumber = jsonObject.optString("roomNumber", "");
            if (!roomNumber.isEmpty()) {
                unlockInfoBean.setRoomNumber(roomNumber.split(",")[0] + "-" + 1);
            }
            UnlockBusiness.getInstance().unlock(UnlockBusiness.APP_UNLOCK, unlockInfoBean);

            UiEventBean uiEventBean = new UiEventBean(UiEventDefine.UI_EVENT_DOOR_OPENED);
            uiEventBean.setSource(TAG);
            uiEventBean.setArg1(2);
            uiEventBean.setArg3(true);
            UiEventManage.getInsatnce().sendUiEventMessage(uiEventBean);
        } catch (Exception e) {
            e.printStackTrace();
            result = "fail";
        }
        try {
            JSONObject reply = new JSONObject();
            reply.put("code", CODE_UNLOCK);
            reply.put("result", result);
            MqttBusiness.getInstance().publishMessageToSyncServer(reply.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
