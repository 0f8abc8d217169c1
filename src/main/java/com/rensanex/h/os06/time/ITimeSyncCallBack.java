package com.rensanex.h.os06.time;

/**
 * 时间同步结果回调
 */
public interface ITimeSyncCallBack {
    /**
     * @param success  是否同步成功
     * @param timeData 成功时为服务器时间(本地时区, yyyy-MM-dd HH:mm:ss), 失败时为null
     */
    void onTimeSyncCallBack(boolean success, String timeData);
}
