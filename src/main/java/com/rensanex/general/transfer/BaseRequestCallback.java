package com.rensanex.general.transfer;

import com.rensanex.general.toolutil.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * HTTP请求回调: 把OkHttp的结果统一交给hadleHttpBuffer处理
 * (result 1:成功, buffer为响应内容; 0:失败, buffer为null), 在OkHttp的线程中回调
 */
public abstract class BaseRequestCallback implements Callback {

    private static final String TAG = BaseRequestCallback.class.getSimpleName();

    protected abstract void hadleHttpBuffer(int result, byte[] buffer);

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.e(TAG, "request fail:" + call.request().url() + " " + e.getMessage());
        hadleHttpBuffer(0, null);
    }

    @Override
    public void onResponse(Call call, Response response) {
        byte[] buffer = null;
        try {
            if (response.isSuccessful() && response.body() != null) {
                buffer = response.body().bytes();
            } else {
                LogUtil.e(TAG, "request fail:" + call.request().url() + " code:" + response.code());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            response.close();
        }
        hadleHttpBuffer(buffer != null ? 1 : 0, buffer);
    }
}
