/*
 * Bit positions, not mask values, passed to GlobalStateManage to mark which activity is in
 * progress.
 */
package com.rensanex.h.os06.business.event_manage;

public class GlobalStateDefine {

    public static final int GLOBAL_TALKBACK_MASK = 0;   //正在对讲
    public static final int GLOBAL_FACE_RECOGNITION_MASK = 1;   //正在识别中
    public static final int GLOBAL_QRCODE_MASK = 2; //正在二维码处理中
    public static final int GLOBAL_CARD_MASK = 3; //正在刷卡中

}
