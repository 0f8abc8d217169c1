package com.rensanex.h.os06.time;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.TimeUtil;
import com.rensanex.general.transfer.HttpManager;
import com.rensanex.h.os06.configuration.ConfigManage;

import java.util.Date;

import okhttp3.Response;

/**
 * 与云平台服务器同步时间: 请求当前服务器配置(ServerConfig, 可用/mnt/sdcard/ServerConfig.xml定制)的登录地址,
 * 取HTTP应答头中的Date作为服务器时间. 未登录云平台时由管理机(GVS协议)同步时间.
 */
public class TimeSync {

    private static final String TAG = TimeSync.class.getSimpleName();

    private static TimeSync instance;

    public static TimeSync getInstance() {
        synchronized (TimeSync.class) {
            if (instance == null) {
                instance = new TimeSync();
            }
        }
        return instance;
    }

    /**
     * 同步时间, 结果通过callBack返回
     *
     * @param async true:在后台线程中请求, false:在当前线程中请求
     */
    public void sync(boolean async, final ITimeSyncCallBack callBack) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String time = requestServerTime();
                if (callBack != null) {
                    callBack.onTimeSyncCallBack(time != null, time);
                }
            }
        };
        if (async) {
            new Thread(task, TAG).start();
        } else {
            task.run();
        }
    }

    private String requestServerTime() {
        String url = ConfigManage.getInstance().getCurrentServerConfig().getLogInUrl();
        Response response = HttpManager.getInstance().sendSyncGetRequest(url);
        if (response == null) {
            LogUtil.w(TAG, "time sync fail, server unreachable:" + url);
            return null;
        }
        try {
            Date date = response.headers().getDate("Date");
            if (date == null) {
                LogUtil.w(TAG, "time sync fail, no Date header:" + url);
                return null;
            }
            String time = TimeUtil.getDateTimeFromMillisecond(date.getTime());
            LogUtil.i(TAG, "server time:" + time);
            return time;
        } finally {
            response.close();
        }
    }
}
