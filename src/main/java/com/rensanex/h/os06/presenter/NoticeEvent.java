package com.rensanex.h.os06.presenter;

import org.json.JSONObject;

/**
 * 管理中心下发的通知事件，NOTICESTRING为通知文本
 */
public class NoticeEvent {
    private JSONObject message;

    public NoticeEvent(JSONObject message) {
        this.message = message;
    }
}
