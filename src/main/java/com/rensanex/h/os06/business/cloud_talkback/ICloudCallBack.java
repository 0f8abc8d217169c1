package com.rensanex.h.os06.business.cloud_talkback;

/**
 * 云对讲业务回调
 */
public interface ICloudCallBack {
    /* 云端开锁(KEY校验通过) */
    void openDoor();
}
