/*
 * Shows whether the device is authorized and lets the user run authorization from this screen.
 * initData starts a background check whose result is written to mState on the main thread. The
 * confirm button runs AuthorizationControler.authorizeAll on a plain thread and reports the
 * outcome as message code 0 or 1, which handleUiEventMessage turns into a dialog. On success, the
 * dialog callback force-stops the com.rensanex.h.os06 package through a root shell. The
 * authorizationing flag is shared between the click handler and the worker thread, and it allows
 * only one authorization run at a time.
 */
package com.rensanex.h.os06.activity.engineering;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.rensanex.general.authority.AuthorizationControler;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.viewutils.CustomDialog;

import java.io.DataOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 授权信息类
 */
public class AuthorizationActivity extends BaseActivity {
    private static final String TAG = AuthorizationActivity.class.getSimpleName();
    private TextView mState;
    /**
     * Holds the last result of checkAllAuthorityState; it is written on the IO thread and read in
     * onNext.
     */
    private boolean isAuthorization = false;
    /**
     * Set when confirm starts a worker and cleared by that worker once it has posted its result;
     * while it is set, confirm only logs and the return button does nothing.
     */
    private boolean authorizationing = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_authorization;
    }

    @Override
    public void handleUiEventMessage(Message msg) {
        super.handleUiEventMessage(msg);
        switch (msg.what) {
            // Code 0 is sent by the confirm worker when authorizeAll returns true, and code 1 when
            // it returns false.
            case 0:
                showDialog(getResources().getString(R.string.authorization_succ), 2000, new CustomDialog.DialogDismissCallback() {
                    @Override
                    public void dismissDeal(int flag) {
                        // Runs am force-stop through su, stopping the com.rensanex.h.os06 package;
                        // the exit code returned by execute is not used.
                        execute("am force-stop com.rensanex.h.os06");
                    }
                });
                // The label is set to the authorized text before the force-stop callback fires.
                mState.setText(getResources().getString(R.string.authorizationed));
                break;

            case 1:
                showDialog(getResources().getString(R.string.authorization_failed), 2000);
                break;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mState = findViewById(R.id.authorization_state);
    }

    @Override
    protected void initData() {
        isAuthorizationed();
    }

    /**
     * 判断是否授权
     */
    private void isAuthorizationed() {
        // The check runs on an IO scheduler and the result is observed on the main thread, so
        // views are touched only from onNext. If checkAllAuthorityState throws, the empty onError
        // absorbs it and the label keeps whatever text it already had.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                isAuthorization = AuthorizationControler.getInstance().checkAllAuthorityState();
                subscriber.onNext(isAuthorization);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (isAuthorization) {
                            mState.setText(getResources().getString(R.string.authorizationed));
                        } else {
                            mState.setText(getResources().getString(R.string.no_authorization));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_return:
                // While an authorization is running, this button cannot close the screen.
                if (!authorizationing) {
                    finish();
                }
                break;
            case R.id.confirm:
                if (!authorizationing) {
                    authorizationing = true;
                    // authorizeAll runs off the main thread; the worker reports only through
                    // handler codes and never touches views itself.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (AuthorizationControler.getInstance().authorizeAll()) {
                                handler.sendEmptyMessage(0);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                            // Cleared only after the result message is queued, so a tap that
                            // arrives before this point is still rejected.
                            authorizationing = false;
                        }
                    }).start();
                } else {
                    LogUtil.d(TAG, "authorizationing...");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 以root权限执行shell命令，返回进程退出码，失败返回-1
     */
    private int execute(String cmd) {
        int result = -1;
        DataOutputStream dos = null;
        try {
            // Starts a root shell and feeds it the command on stdin; the trailing exit ends the
            // shell so that waitFor can return. Any exception, including a failed su start, leaves
            // result at -1.
            Process p = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(p.getOutputStream());
            dos.writeBytes(cmd + "\n");
            dos.flush();
            dos.writeBytes("exit\n");
            dos.flush();
            p.waitFor();
            result = p.exitValue();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the shell's stdin whether or not the command ran.
            try {
                if (null != dos) {
                    dos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
