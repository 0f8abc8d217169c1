package com.rensanex.general.face_recognition.event;

/**
 * 人脸业务状态事件（EventBus）：人脸 SDK 使用期间需暂停人脸数据同步
 * eventType：1 开始注册，2 开始识别，-1 停止
 */
public class FacePerformEvent {
    private final int eventType;

    public FacePerformEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
