/*
 * Gives each subclass its own worker thread with a Looper. Messages sent to getHandler() reach the
 * subclass's messageDeal one at a time, in order, on that thread.
 */
package com.rensanex.h.os06.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 业务基类
 */
public abstract class BaseBusiness {

    private volatile Handler mHandler;

    private Thread mMessageDealThread = new Thread(new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    messageDeal(msg);
                }
            };
            Looper.loop();
        }
    });

    public BaseBusiness() {
        mMessageDealThread.start();
    }

    public Handler getHandler() {
        // The handler is created on the worker thread, possibly after the constructor returns, so
        // callers spin with yield until the volatile field is set.
        while (mHandler == null) {
            Thread.yield();
        }
        return mHandler;
    }

    protected abstract void messageDeal(Message msg);
}
