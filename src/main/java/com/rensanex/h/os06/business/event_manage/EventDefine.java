/*
 * Holds the string names that identify events carried in EventBean objects and posted through
 * EventManage; SystemEvent, for example, builds its boot and media-mount events from the SYS_
 * constants. The constants fall into custom application events, system events, and the two
 * standalone names FTP_UPDATE_NAME_LIST and DEVICE_ERROR.
 */
package com.rensanex.h.os06.business.event_manage;

public class EventDefine {

    //自定事件
    public static final String CUSTOM_APP_INIT_FINISH_EVENT = "CUSTOM_APP_INIT_FINISH_EVENT";

    public static final String CUSTOM_REGISTER_SUCCESS = "CUSTOM_REGISTER_SUCCESS";
    public static final String CUSTOM_REGISTER_FAIL = "CUSTOM_REGISTER_FAIL";
    public static final String CUSTOM_BRIGHTNESS_HIGH = "CUSTOM_BRIGHTNESS_HIGH";
    public static final String CUSTOM_BRIGHTNESS_LOW = "CUSTOM_BRIGHTNESS_LOW";
    public static final String CUSTOM_UPDATE_PATCH = "CUSTOM_UPDATE_PATCH";
    public static final String CUSTOM_UPDATE_PATCH_FINISH = "CUSTOM_UPDATE_PATCH_FINISH";
    public static final String CUSTOM_UPDATE_PATCH_FAIL = "CUSTOM_UPDATE_PATCH_FAIL";
    public static final String CUSTOM_RECONIZE_SUCCESS = "CUSTOM_RECONIZE_SUCCESS";
    public static final String CUSTOM_RECONIZE_FAIL = "CUSTOM_RECONIZE_FAIL";
    public static final String CUSTOM_FACE_UNREGISTER = "CUSTOM_FACE_UNREGISTER";
    /**
     * The string value differs from the field name here, in CUSTOM_BANNER_VIEW_UPDATE and in
     * CUSTOM_YZX_DISCONNECT, so code matching events by name must use these constants, not the
     * field names written out.
     */
    public static final String CUSTOM_BANNER_DATA_UPDATE = "BANNER_DATA_UPDATE";
    public static final String CUSTOM_BANNER_VIEW_UPDATE = "BANNER_VIEW_UPDATE";
    public static final String CUSTOM_DOOR_OPEN_EVENT = "CUSTOM_DOOR_OPEN_EVENT";
    public static final String CUSTOM_CELL_CODE_EVENT = "CUSTOM_CELL_CODE_EVENT";
    public static final String CUSTOM_NETWORK_EVENT = "CUSTOM_NETWORK_EVENT";
    public static final String CUSTOM_DEVICE_ADDR_EVENT = "CUSTOM_DEVICE_ADDR_EVENT";
    public static final String CUSTOM_NETWORK_MANAGE_EVENT = "CUSTOM_NETWORK_MANAGE_EVENT";
    public static final String CUSTOM_YZX_DISCONNECT = "CUSTOM_YZX_DISCONNECT_EVENT";

    //系统事件定义
    public static final String SYS_BOOT_COMPLETED_EVENT = "SYS_BOOT_COMPLETED_EVENT";
    public static final String SYS_MEDIA_MOUNTED_EVENT = "SYS_MEDIA_MOUNTED_EVENT";

    public static final String FTP_UPDATE_NAME_LIST = "FTP_UPDATE_NAME_LIST";

    public static final String DEVICE_ERROR = "DEVICE_ERROR";
}
