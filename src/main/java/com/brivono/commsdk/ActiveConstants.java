package com.brivono.commsdk;

/**
 * 激活常量
 */
public class ActiveConstants {

    /*face sdk key*/
    public static final String FDSDKKEY = "YOUR_FD_SDK_KEY";
    /*face sdk tracker key*/
    public static final String FTSDKKEY = "YOUR_FT_SDK_KEY";
    /* living sdk appid*/
    public static final String LIVENESSAPPID = "YOUR_LIVENESS_APP_ID";
    /* living sdk key*/
    public static final String LIVENESSSDKKEY = "YOUR_LIVENESS_SDK_KEY";

    /**
     * 免费版的AppID
     */
    public static final String FREESDKAPPID = "YOUR_FREE_SDK_APP_ID";
}
