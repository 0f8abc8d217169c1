package com.rensanex.general.transfer;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.StringUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP请求管理(人脸/人员同步、广告文件下载)
 */
public class HttpManager {

    private static final String TAG = HttpManager.class.getSimpleName();
    /** 请求头中携带的令牌 */
    private static final String HEAD_TOKEN = "token";

    private static HttpManager instance;
    private final OkHttpClient client;

    private HttpManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static HttpManager getInstance() {
        synchronized (HttpManager.class) {
            if (instance == null) {
                instance = new HttpManager();
            }
        }
        return instance;
    }

    /**
     * 异步GET请求, 结果通过callback返回
     *
     * @param token 非空时放在请求头中
     */
    public void sendGetRequest(String url, String token, BaseRequestCallback callback) {
        LogUtil.d(TAG, "get:" + url);
        client.newCall(buildRequest(url, token).get().build()).enqueue(callback);
    }

    /**
     * 同步GET请求, 失败时返回null
     */
    public Response sendSyncGetRequest(String url) {
        try {
            return client.newCall(buildRequest(url, null).get().build()).execute();
        } catch (Exception e) {
            LogUtil.e(TAG, "get fail:" + url + " " + e.getMessage());
            return null;
        }
    }

    /**
     * 同步POST请求(空请求体), 失败时返回null
     */
    public Response sendSyncPostRequest(String url, String token) {
        try {
            RequestBody body = RequestBody.create(null, new byte[0]);
            return client.newCall(buildRequest(url, token).post(body).build()).execute();
        } catch (Exception e) {
            LogUtil.e(TAG, "post fail:" + url + " " + e.getMessage());
            return null;
        }
    }

    private Request.Builder buildRequest(String url, String token) {
        Request.Builder builder = new Request.Builder().url(url);
        if (StringUtil.isNotEmpty(token)) {
            builder.header(HEAD_TOKEN, token);
        }
        return builder;
    }
}
