/*
 * Changes the stored engineering password through an on-screen digit pad and three masked fields:
 * old, new and confirm. The typed digits live in three string fields while the edit texts only
 * show asterisks, and inputInext picks which pair the keypad writes to and which step
 * judgeInputContent checks. The OK button, the Enter key and focus moves between fields drive the
 * steps: the old password is checked against the "projectpwset_ave" preference, then the new one
 * must have six digits, and the confirm entry must match it and differ from the old one before the
 * new value is saved. Wrong old passwords escalate, and the third one shows a countdown dialog
 * that ends by closing the screen.
 */
package com.rensanex.h.os06.activity.engineering;

import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.viewutils.CustomDialog;

public class ModifyEngineerPwActivity extends BaseActivity {
    private EditText et_old_pw;
    private EditText et_new_pw;
    private EditText et_confirm_new_pw;
    private Button mBOkButton, mBack;
    private RelativeLayout mChangePwLayout;
    /**
     * Counts non-empty wrong old passwords. cleanInput does not reset it, so it keeps growing
     * across retries for as long as this activity lives; pswError chooses its message from it.
     */
    private int error_count = 0;
    private CustomDialog mCustomDialog;
    private TextView dialogErrotext = null;
    //0表示旧密码输入框 1表示新密码输入框 2表示确认密码输入框
    private int inputInext = 0;

    /**
     * These hold the real digits; the edit texts contain only '*', so these strings are what gets
     * compared and saved.
     */
    private String oldInputPw = "";
    private String newInputPw = "";
    private String confirmInputPw = "";

    @Override
    protected void initView() {
        super.initView();
        TextView textView = findViewById(R.id.tv_engineer_pw_modify);
        textView.setText(getResources().getString(R.string.project_pw_modify));

        et_old_pw = findViewById(R.id.et_old_pw);
        // TYPE_NULL keeps a soft keyboard from editing the field; digits arrive only through the
        // onClick keypad buttons.
        et_old_pw.setInputType(InputType.TYPE_NULL);
        et_old_pw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    inputInext = 0;
                }
            }
        });
        et_old_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the field, including clearing it in code, sets MyActivityManager's
                // left time back to 30.
                MyActivityManager.setLeftTime(30);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_new_pw = findViewById(R.id.et_new_pw);
        et_new_pw.setInputType(InputType.TYPE_NULL);
        et_new_pw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The old password has not been checked by OK on this path, so
                    // judgeInputContent2 checks it. On a wrong entry cleanInput sends focus back
                    // to the old field; on a match the index stays 1.
                    if (inputInext == 0) {//表示从第一个输入框到第二个输入框
                        inputInext = 1;
                        judgeInputContent2();
                    } else {//表示从第三个输入框到第二个输入框
                        inputInext = 1;
                    }
                }
            }
        });
        et_new_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MyActivityManager.setLeftTime(30);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_confirm_new_pw = findViewById(R.id.et_confirm_new_pw);
        et_confirm_new_pw.setInputType(InputType.TYPE_NULL);
        et_confirm_new_pw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Index 2 is set before the check, so a correct old password lets typing go
                    // straight to the confirm field, while a wrong one is reset to 0 by
                    // cleanInput.
                    if (inputInext == 0) {//表示从第一个输入框到第三个输入框
                        inputInext = 2;
                        judgeInputContent2();
                    } else {//表示从第二个输入框到第三个输入框
                        LogUtil.i("focuse", "et_confirm_new_pw 获得焦点...");
                        // The index is set to 1 first, so judgeInputContent runs the new-password
                        // step. Six digits move the index to 2; fewer show the length dialog and
                        // put focus back on the new field.
                        inputInext = 1;
                        judgeInputContent();
                    }
                }
            }
        });
        et_confirm_new_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MyActivityManager.setLeftTime(30);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Checks only the old password and does nothing when it matches the stored value. An empty
     * entry shows a dialog whose dismissal, unless the callback gets -2, posts -1000 to refocus
     * the old field. A non-empty wrong entry counts an error and clears the form.
     */
    private void judgeInputContent2() {
        String oldPw = SharedPreferencesTool.getString("projectpwset_ave", Constants.PROJECTPWDEFAULT);
        String oldInputPw = this.oldInputPw;

        if (!oldInputPw.equals(oldPw)) {//判断老密码对不对
            if (StringUtil.isEmpty(oldInputPw)) {
                showDialog(getResources().getString(R.string.old_pw_null), 2000, new CustomDialog.DialogDismissCallback() {
                    @Override
                    public void dismissDeal(int func) {
                        if (func != -2) {
                            handler.sendEmptyMessage(-1000);
                        }

                    }
                });
            } else {
                this.error_count++;
                pswError();
                cleanInput();
            }
        }
    }

    /**
     * Returns the whole form to the first step. Clearing the fields in code also fires their text
     * watchers.
     */
    private void cleanInput() {
        this.inputInext = 0;

        this.et_old_pw.requestFocus();
        this.et_old_pw.setText("");
        this.et_new_pw.setText("");
        this.et_confirm_new_pw.setText("");

        this.oldInputPw = "";
        this.newInputPw = "";
        this.confirmInputPw = "";

    }

    /**
     * error_count 1 and 2 give short dialogs. A count of 3 or more opens a dialog kept in
     * mCustomDialog, clears the form and registers "errorTimer". Each tick with leftTime not equal
     * to 31 refreshes the countdown text, and a tick at 31 finishes the activity.
     */
    private void pswError() {
        if (this.error_count == 1) {
            showDialog(getResources().getString(R.string.old_pw_error), 2000, new CustomDialog.DialogDismissCallback() {
                @Override
                public void dismissDeal(int func) {
                    if (func != -2) {
                        handler.sendEmptyMessage(-1000);
                    }

                }
            });
        } else if (this.error_count == 2) {
            showDialog(getResources().getString(R.string.old_pw_error_twice), 2000, new CustomDialog.DialogDismissCallback() {
                @Override
                public void dismissDeal(int func) {
                    if (func != -2) {
                        handler.sendEmptyMessage(-1000);
                    }

                }
            });
        } else {

            this.mCustomDialog = showDialog2("");
            this.mCustomDialog.show();
            // The content view is kept so handleUiEventMessage can overwrite it with the countdown
            // on each tick.
            this.dialogErrotext = ((TextView) this.mCustomDialog.findViewById(R.id.tv_dialog_content));
            this.dialogErrotext.setText(getResources().getString(R.string.old_pw_error_three));
            cleanInput();
            MyActivityManager.setTimmerSwich(true);
            ExTimerManage.registerExTimer("errorTimer", 31, 2000, 1000, new ExTimerManage.TimerRun() {

                @Override
                public void run(String timerName, int leftTime) {

                    if (leftTime != 31) {
                        refreshCountDown(leftTime);
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // mCustomDialog is set only on the third failure, so it is null-checked before being
        // dismissed.
        if (this.mCustomDialog != null) {
            this.mCustomDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_engineerpw;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The three row taps only move the keypad target. The digit keys append, del removes one
        // digit, and OK runs the current step's check.
        switch (v.getId()) {
            case R.id.ll_et_old_pw:
                setEditBack(0);
                break;
            case R.id.ll_new_pw:
                setEditBack(1);
                break;
            case R.id.ll_confirm_new_pw:
                setEditBack(2);
                break;
            case R.id.btn_dial_0:
                addToTextview("0");
                break;
            case R.id.btn_dial_1:
                addToTextview("1");
                break;
            case R.id.btn_dial_2:
                addToTextview("2");
                break;
            case R.id.btn_dial_3:
                addToTextview("3");
                break;
            case R.id.btn_dial_4:
                addToTextview("4");
                break;
            case R.id.btn_dial_5:
                addToTextview("5");
                break;
            case R.id.btn_dial_6:
                addToTextview("6");
                break;
            case R.id.btn_dial_7:
                addToTextview("7");
                break;
            case R.id.btn_dial_8:
                addToTextview("8");
                break;
            case R.id.btn_dial_9:
                addToTextview("9");
                break;
            case R.id.btn_dial_del:
                subInTextView();
                break;
            case R.id.btn_return://返回
                finish();
                break;
            case R.id.btn_dial_ok://表示改变密码
                judgeInputContent();
                break;
            default:
                break;
        }
    }

    /**
     * Each field caps at six characters by its masked length; with "123456" already typed, a
     * seventh press is ignored. Index 0 targets old, 1 targets new and any other value targets
     * confirm.
     */
    protected void addToTextview(String paramString) {
        if (this.inputInext == 0) {
            if (this.et_old_pw.length() < 6) {
                this.oldInputPw = (this.oldInputPw + paramString);
                this.et_old_pw.append("*");
            }
        } else if (this.inputInext == 1) {
            if (this.et_new_pw.length() < 6) {
                this.newInputPw = (this.newInputPw + paramString);
                this.et_new_pw.append("*");
            }
        } else {
            if (this.et_confirm_new_pw.length() < 6) {
                this.confirmInputPw = (this.confirmInputPw + paramString);
                this.et_confirm_new_pw.append("*");
            }
        }
    }

    /**
     * The hidden digit and the shown asterisk are trimmed separately, each guarded, so pressing
     * delete on an empty field changes nothing.
     */
    protected void subInTextView() {
        TextView mTextView;
        String mDes;
        if (this.inputInext == 0) {
            mTextView = this.et_old_pw;
            if (this.oldInputPw.length() > 0) {
                this.oldInputPw = this.oldInputPw.substring(0, -1 + this.oldInputPw.length());
            }
        } else if (this.inputInext == 1) {
            mTextView = this.et_new_pw;
            if (this.newInputPw.length() > 0) {
                this.newInputPw = this.newInputPw.substring(0, -1 + this.newInputPw.length());
            }
        } else {
            mTextView = this.et_confirm_new_pw;
            if (this.confirmInputPw.length() > 0) {
                this.confirmInputPw = this.confirmInputPw.substring(0, -1 + this.confirmInputPw.length());
            }
        }
        mDes = mTextView.getText().toString();
        if (mDes.length() > 0) {
            mTextView.setText(mDes.substring(0, -1 + mDes.length()));
        }
    }

    /**
     * Only retargets the keypad. It neither moves focus nor runs a check, so no focus listener
     * runs.
     */
    private void setEditBack(int paramInt) {
        this.inputInext = paramInt;
    }

    /**
     * Runs the check for the current step. The index is always updated before requestFocus, so the
     * focus listener of the next field sees a non-zero index and takes its plain branch instead of
     * checking the old password again.
     */
    private void judgeInputContent() {
        String psw = SharedPreferencesTool.getString("projectpwset_ave", Constants.PROJECTPWDEFAULT);
        String oldInputPw = this.oldInputPw;
        String newInputPw = this.newInputPw;
        String confirmInputPw = this.confirmInputPw;

        if (this.inputInext == 0) {//判断老密码对不对
            if (oldInputPw.equals(psw)) {
                this.inputInext = 1;
                this.et_new_pw.requestFocus();

            } else if (StringUtil.isEmpty(oldInputPw)) {
                showDialog(getResources().getString(R.string.old_pw_null), 2000, new CustomDialog.DialogDismissCallback() {
                    @Override
                    public void dismissDeal(int func) {
                        if (func != -2) {
                            handler.sendEmptyMessage(-1000);
                        }

                    }
                });
            } else {
                this.error_count++;
                pswError();
                cleanInput();
            }
        } else if (this.inputInext == 1) {
            // addToTextview caps entries at six, so a length under six means the new password is
            // incomplete.
            if (newInputPw.length() < 6) {
                showDialog(getResources().getString(R.string.pw_length_six), 2000);
                this.et_new_pw.requestFocus();
                this.et_new_pw.setSelection(et_new_pw.length());
            } else {
                this.inputInext = 2;
                this.et_confirm_new_pw.requestFocus();
            }
        } else if (this.inputInext == 2) {
            // The new password is checked again because the row taps can move the keypad back to
            // it after step 1 passed.
            if (newInputPw.length() < 6) {
                showDialog(getResources().getString(R.string.pw_length_six), 2000);
                this.et_new_pw.requestFocus();
                this.et_new_pw.setSelection(et_new_pw.length());
            } else if (confirmInputPw.length() < 6) {
                showDialog(getResources().getString(R.string.pw_length_six), 2000);
                this.et_confirm_new_pw.requestFocus();
                this.et_confirm_new_pw.setSelection(et_confirm_new_pw.length());
            } else {
                // On a mismatch both new fields are cleared after the dialog closes. Focus then
                // moves to the new field with the index at 0, so its listener sets 1 and checks
                // the still-held old password again.
                if (!confirmInputPw.equals(newInputPw)) {
                    this.inputInext = 0;
                    showDialog(getResources().getString(R.string.two_new_pw_error), 2000, new CustomDialog.DialogDismissCallback() {
                        @Override
                        public void dismissDeal(int func) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    et_new_pw.setText("");
                                    et_confirm_new_pw.setText("");
                                    et_new_pw.requestFocus();
                                    ModifyEngineerPwActivity.this.newInputPw = "";
                                    ModifyEngineerPwActivity.this.confirmInputPw = "";

                                }
                            });
                        }

                    });
                } else if (confirmInputPw.equals(oldInputPw)) {
                    this.inputInext = 0;
                    showDialog(getResources().getString(R.string.old_new_save), 2000, new CustomDialog.DialogDismissCallback() {
                        @Override
                        public void dismissDeal(int func) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    et_new_pw.setText("");
                                    et_confirm_new_pw.setText("");
                                    et_new_pw.requestFocus();
                                    ModifyEngineerPwActivity.this.newInputPw = "";
                                    ModifyEngineerPwActivity.this.confirmInputPw = "";

                                }
                            });
                        }

                    });

                } else {
                    // The value is written through the setting business under the same key that is
                    // read from SharedPreferencesTool above; the activity then finishes on any
                    // dismissal.
                    MyApp.getSettingBusiness().setSettingItem("projectpwset_ave", newInputPw);
                    showDialog(getResources().getString(R.string.pw_change_success_main), 2000, new CustomDialog.DialogDismissCallback() {
                        @Override
                        public void dismissDeal(int func) {
                            finish();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown timer so its callback no longer refreshes the dialog or finishes the
        // activity once it is gone.
        ExTimerManage.destoryExTimer("errorTimer");
    }

    private static final int UPDATA = 0;
    /**
     * Routes each timer tick through the handler so the dialog text is changed in
     * handleUiEventMessage, not in the timer callback.
     */
    private void refreshCountDown(int leftTime) {
        Message msg = handler.obtainMessage();
        msg.what = UPDATA;
        msg.arg1 = leftTime;
        handler.sendMessage(msg);
    }

    @Override
    protected void handleUiEventMessage(Message msg) {
        super.handleUiEventMessage(msg);
       // -1000 is posted by the dismissal callbacks to put focus back on the old password field.
       if(msg.what==-1000){
           this.et_old_pw.requestFocus();
           return;
       }
       if (msg.what == UPDATA) {
            // The shown number is 31 minus the timer's value, padded to two digits: arg1 25 shows
            // "06", and arg1 5 shows "26".
            int timeLeft = 31 - msg.arg1;
            String str = "" + timeLeft;
            if (timeLeft < 10) {
                str = "0" + timeLeft;
            }
            if (this.dialogErrotext != null) {
                this.dialogErrotext.setText(str + getString(R.string.psw_error_countdown));
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter acts as OK only on the confirm step and is consumed there; other keys and steps
        // keep the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {//按下
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if(this.inputInext==2){
                    LogUtil.i("focuse","点击打钩确认...");
                    judgeInputContent();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
