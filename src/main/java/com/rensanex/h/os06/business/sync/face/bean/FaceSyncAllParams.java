package com.rensanex.h.os06.business.sync.face.bean;

/**
 * 人脸全同步应答(syncAllReply)的参数：全同步json文件的下载地址
 */
public class FaceSyncAllParams {
    private String url;

    public String getUrl() {
        return url;
    }
}
