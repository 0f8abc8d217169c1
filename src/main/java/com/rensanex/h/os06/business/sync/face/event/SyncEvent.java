package com.rensanex.h.os06.business.sync.face.event;

import org.json.JSONObject;

/**
 * 人脸同步事件(EventBus)，type如FACE_SYNC_COMMIT_REG_FINISH、FACE_SYNC_COMMIT_DEL_FINISH，message带faceId
 */
public class SyncEvent {
    private String type;
    private JSONObject message;

    public SyncEvent(JSONObject message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject getMessage() {
        return message;
    }
}
