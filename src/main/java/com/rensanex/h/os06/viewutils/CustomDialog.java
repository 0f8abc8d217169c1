/*
 * Dialog that shows a given layout and can close itself after a delay. When auto-dismiss is on,
 * show starts a Timer whose task calls destory(0) after autoDismissTime milliseconds. destory
 * cancels any pending timer, reports the reveal code to the optional callback, then dismisses.
 * Callers may call destory with their own code to close early, which also stops the timer.
 */
package com.rensanex.h.os06.viewutils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class CustomDialog extends Dialog {
    public interface DialogDismissCallback {
        void dismissDeal(int reveal);
    }

    private Context context;
    private int layoutRes;//布局文件
    private DialogDismissCallback dialogDismissCallback = null;//回调
    private boolean autoDismissFlag = true;//是否自动关闭
    private int autoDismissTime = 1*1000;//自动关闭时间
    private Timer autoDissmissTimer = null;//定时器


    public CustomDialog(Context context, int themeResId, int layoutRes) {
        super(context, themeResId);
        this.context = context;
        this.layoutRes = layoutRes;
        // This constructor turns auto-dismiss off, overriding the field's true default, so show
        // never starts a timer.
        this.autoDismissFlag = false;
        this.autoDismissTime = 1*1000;
        this.dialogDismissCallback = null;
    }

    public CustomDialog(Context context, int themeResId, int layoutRes, boolean autoDismiss,int autoDismissTime, DialogDismissCallback dialogDismissCallback) {
        super(context, themeResId);
        this.context = context;
        this.layoutRes = layoutRes;
        this.autoDismissFlag = autoDismiss;
        this.autoDismissTime = autoDismissTime;
        this.dialogDismissCallback = dialogDismissCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //可以设置自定义的dialog
        setContentView(layoutRes);

    }

    @Override
    public void show() {
        super.show();
        if (autoDismissFlag == true) {
            autoDissmissTimer = new Timer();
            // The task runs on the Timer's own thread, not the UI thread, so destory is reached
            // from there.
            autoDissmissTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    destory(0);
                }
            }, autoDismissTime);
        }
    }

    public void destory(int reveal) {
        // Locking on the dialog keeps the timer check, the callback and the dismiss from
        // interleaving between the timer thread and a caller.
        synchronized(this){
            if (autoDissmissTimer != null) {
                autoDissmissTimer.cancel();
                autoDissmissTimer = null;
            }
            if(dialogDismissCallback != null) {
                dialogDismissCallback.dismissDeal(reveal);
            }
            dismiss();
        }
        return;
    }
}
