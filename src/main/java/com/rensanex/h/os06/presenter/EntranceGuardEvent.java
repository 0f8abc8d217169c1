package com.rensanex.h.os06.presenter;

import org.json.JSONObject;

/**
 * 门禁事件：单元机验卡回复（CARD_UNLOCK）、用户密码开锁结果（USERPW_UNLOCK）
 */
public class EntranceGuardEvent {
    private JSONObject message;

    public EntranceGuardEvent(JSONObject message) {
        this.message = message;
    }

    public JSONObject getMessage() {
        return message;
    }
}
