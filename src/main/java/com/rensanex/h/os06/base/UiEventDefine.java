/*
 * Integer codes for UI events delivered to the current activity. The 0x01xx values name events,
 * and the small values beside them are types or results that mean something only within their
 * event. Equal numbers therefore recur across groups: 0x0002 is both UI_CARD_YES and
 * UI_TYPE_REGISTER_FACE_OUT.
 */
package com.rensanex.h.os06.base;

public class UiEventDefine {
    public static final int UI_EVENT_CARD = 0x0104;
    public static final int UI_CARD_YES = 0x0002;
    public static final int UI_CARD_ILLEGAL = 0x0003;
    public static final int UI_ECP_CARD_FAIL = 0x0005;
    public static final int UI_EVENT_REBOOT = 0x0105;
    public static final int UI_EVENT_CARD_RO = 0x0106;

    /**
     * These card types reuse 0 and 1 from other groups, so they must be read together with the
     * event that carried them.
     */
    public static final int UI_TYPE_CARD_PATROL = 0;//巡逻卡
    public static final int UI_TYPE_CARD_NOREGISTER = 1;//没有注册

    public static final int UI_EVENT_CARD_REGISTER_START = 0x0101;//开始注册卡片
    public static final int UI_EVENT_CARD_REGISTER_FINISH = 0x0102;//完成注册卡片

    /**
     * 人脸录入界面
     */
    public static final int UI_EVENT_REGISTER_FACE = 0x0103;
    public static final int UI_TYPE_REGISTER_FACE_SUECCESS = 0x0001;//录入面目成功
    public static final int UI_TYPE_REGISTER_FACE_FAILD = 0x0000;//录入面目失败
    public static final int UI_TYPE_REGISTER_FACE_OUT = 0x0002;//录入面目超时

    /**
     * 开门成功
     */
    public static final int UI_EVENT_DOOR_OPENED = 0x0100;
    public static final int UI_TYPE_DOOR_OPENED_CARD = 0x0000;//刷卡开门
    public static final int UI_TYPE_DOOR_OPENED_TALK = 0x0001;//对讲开门
    public static final int UI_TYPE_DOOR_OPENED_BROCAST = 0x0002;//广播开门
    public static final int UI_TYPE_DOOR_OPENED_RANDOWM = 0x0003;//随机密码开门
    public static final int UI_TYPE_DOOR_OPENED_QRCODE = 0x0004;//二维码开门
}
