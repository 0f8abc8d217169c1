/*
 * Delivers UI events to the activity that MyActivityManager holds as current. Each event is posted
 * as a Message to that activity's default Handler, so it is processed on the handler's thread. A
 * lazily created singleton gives access. sendUiEventMessage returns false when there is no current
 * activity or it has no handler.
 */
package com.rensanex.h.os06.base;

import android.os.Handler;
import android.os.Message;

import com.rensanex.general.toolutil.LogUtil;

/**
 *  界面事件管理工具
 */

public class UiEventManage {
    private static final String TAG = UiEventManage.class.getSimpleName();
    private static UiEventManage uiEventManage = null;

    public static UiEventManage getInsatnce() {
        synchronized (UiEventManage.class) {
            if (null == uiEventManage) {
                uiEventManage = new UiEventManage();
            }
        }
        return uiEventManage;
    }

    public boolean sendUiEventMessage(final UiEventBean uiEventBean) {
        // The cast requires the registered activity to extend BaseActivity; any other type throws
        // ClassCastException.
        BaseActivity currentActivity = (BaseActivity) MyActivityManager.getCurrentActivity();
        if (currentActivity == null) {
            LogUtil.e(TAG, "currentActivity is null!");
            return false;
        } else {
            Handler handler = currentActivity.getDefaultHandler();
            if (handler != null) {
                Message message = handler.obtainMessage();
                // what carries the event code for switching, and obj carries the whole bean for
                // its details.
                message.what = uiEventBean.getEvent();
                message.obj = uiEventBean;
                handler.sendMessage(message);
                return true;
            } else {
                LogUtil.e(TAG, "currentActivity handler is null!");
                return false;
            }
        }
    }
}
