/*
 * Password keypad with two modes chosen by the "PWEXTRA" intent extra: "PUBLIC" checks the stored
 * public password and opens the door, and any other value checks the project password and opens
 * SetActivity. Digits are collected in inputPw, up to six, while the field shows stars. In project
 * mode, a super password accepted only while MyActivityManager.getSuperTime() is above zero resets
 * the stored project password to its default.
 */
package com.rensanex.h.os06.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.unlock.UnlockBusiness;
import com.rensanex.h.os06.business.unlock.UnlockInfoBean;
import com.rensanex.h.os06.viewutils.CustomDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 公共密码与工程密码输入界面
 */
public class ProjectPWactivity extends BaseActivity {
    /**
     * Real digits typed; the field shows only a "*" for each.
     */
    private String inputPw = "";
    private EditText mEt_project_pw;
    private Button mBackButton;
    private String mStringExtra;
    private boolean isOpenDoor = false;//是否已通过公共密码开门
    private boolean isReset = false;//是否为超级密码重置了工程密码
    private String inputContent = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        super.initView();
        TextView textView = findViewById(R.id.tv_enter_pass);
        mEt_project_pw = findViewById(R.id.et_project_pw);
        // Any value other than "PUBLIC" keeps the layout's prompt and runs the project password
        // check on OK.
        mStringExtra = getIntent().getStringExtra("PWEXTRA");
        if (mStringExtra.equals("PUBLIC")) {
            textView.setText(getResources().getString(R.string.enter_public_pw));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_return:
                finish();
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
            case R.id.btn_dial_ok:
                String pwd;
                // Public mode compares against the "publicpwset" setting, default
                // Constants.PUBLICPWDEFAULT; both success and failure are recorded through
                // UnlockBusiness, with isOpen 1 or 0.
                if (mStringExtra.equals("PUBLIC")) {
                    pwd = SharedPreferencesTool.getString("publicpwset", Constants.PUBLICPWDEFAULT);
                    if (inputPw.equals(pwd)) {
                        isOpenDoor = true;
                        // The screen closes when the door-open dialog is dismissed.
                        showDialog(getResources().getString(R.string.door_open), 1500, new CustomDialog.DialogDismissCallback() {
                            @Override
                            public void dismissDeal(int fromwhich) {
                                finish();
                            }
                        });

                        cleanTextview();
                        UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
                        unlockInfoBean.setLockNo((byte) 0x00);
                        unlockInfoBean.setIsOpen((byte) 1);
                        unlockInfoBean.setType((byte) -125);
                        UnlockBusiness.getInstance().unlock((byte) -125, unlockInfoBean);
                    } else {
                        UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
                        unlockInfoBean.setLockNo((byte) 0x00);
                        unlockInfoBean.setIsOpen((byte) 0);
                        unlockInfoBean.setType((byte) -125);
                        UnlockBusiness.getInstance().unlock((byte) -125, unlockInfoBean);
                        showDialog(getResources().getString(R.string.pw_error), true, 1000, null);
                        cleanTextview();
                    }
                } else {
                    // The super password check comes first and returns early, so a reset never
                    // also opens settings; the user stays here to enter the project password.
                    if (MyActivityManager.getSuperTime() > 0 && inputPw.equals(Constants.SUPERPWS)) {
                        isReset = true;
                        showDialog(getResources().getString(R.string.reset_success), 1000);
                        SharedPreferencesTool.putString("projectpwset_ave", Constants.PROJECTPWDEFAULT);
                        return;
                    } else {
                        isReset = false;
                    }

                    // A match with the stored project password opens SetActivity and closes this
                    // screen; a wrong one clears the input for another try.
                    pwd = SharedPreferencesTool.getString("projectpwset_ave", Constants.PROJECTPWDEFAULT);
                    if (inputPw.equals(pwd)) {
                        startActivity(SetActivity.class);
                        finish();

                    } else {
                        showDialog(getResources().getString(R.string.pw_error), 1000);
                        mEt_project_pw.setText("");
                        inputPw = "";
                        inputContent = "";
                        return;
                    }

                }
                break;
        }
    }

    /**
     * Clears both the collected digits and the starred field.
     */
    private void cleanTextview() {
        inputPw = "";
        mEt_project_pw.setText("");
    }

    /**
     * Digits are ignored once six have been entered.
     */
    protected void addToTextview(String content) {
        if (mEt_project_pw.length() < 6) {
            inputPw = inputPw + content;
            mEt_project_pw.append("*");
        }
    }


    /**
     * Removes one star and one digit together and keeps the cursor at the end; an empty field is
     * left as it is.
     */
    protected void subInTextView() {
        String subStr = mEt_project_pw.getText().toString();
        if (subStr.length() > 0) {
            String newStr = subStr.substring(0, subStr.length() - 1);
            mEt_project_pw.setText(newStr);
            mEt_project_pw.setSelection(newStr.length());
            if (inputPw.length() > 0) {
                inputPw = inputPw.substring(0, inputPw.length() - 1);
            }

        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
