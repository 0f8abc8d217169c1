/*
 * Takes a six-digit temporary password from on-screen keypad buttons and checks it through the
 * cloud service. The digits are built up in inputPw while the visible field shows only asterisks,
 * and the two are kept the same length by the add and delete helpers. On confirm, only the MD5 of
 * the digits is sent; the callback reports the outcome to UnlockBusiness and then posts a
 * door-opened UI event. handleUiEventMessage picks up that event and either shows success and
 * finishes all activities, or clears the input and shows an expired-password message.
 */
package com.rensanex.h.os06.activity;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.utils.MD5Util;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.base.UiEventBean;
import com.rensanex.h.os06.base.UiEventDefine;
import com.rensanex.h.os06.base.UiEventManage;
import com.rensanex.h.os06.business.cloud.server.CloudFunctionManager;
import com.rensanex.h.os06.business.cloud.server.CloudServeBussiniss;
import com.rensanex.h.os06.business.cloud.server.bean.UnlockResultBean;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.unlock.UnlockBusiness;
import com.rensanex.h.os06.business.unlock.UnlockInfoBean;
import com.rensanex.h.os06.viewutils.CustomDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 临时密码开门
 */
public class UnLockRandomPwActivity extends BaseActivity {

    /**
     * This field holds one asterisk per entered digit and never the digits themselves.
     */
    private EditText randomPw;
    /**
     * Set to the last result handled by handleUiEventMessage.
     */
    private boolean isRight = false;
    private String TAG = UnLockRandomPwActivity.class.getSimpleName();
    /**
     * These are the plain digits, which are hashed only when the user confirms.
     */
    private String inputPw = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_random_unlock;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        super.initView();

        randomPw = findViewById(R.id.et_face_pw);
        //点击软键盘消失
        randomPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(randomPw.getWindowToken(), 0);//强制隐藏键盘
            }
        });
        randomPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(randomPw.getWindowToken(), 0);//强制隐藏键盘
                }
            }
        });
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
        // The registration check lets onStop run safely whether or not onStart's register took
        // effect.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_return:
                finish();
                break;
            case R.id.btn_dial_ok:
                // Fewer than six masks counts as a wrong password: the field is cleared and
                // pw_error is shown for 2000 ms.
                if (randomPw.length() < 6) {
                    randomPw.setText("");
                    showDialog(getResources().getString(R.string.pw_error), 2000);
                    cleanTextview();
                } else {
                    // 临时密码开锁
                    LogUtil.i(TAG, "随机密码长度:" + inputPw.length());
                    // Only the digest of the digits goes to the cloud call.
                    String md5 = MD5Util.getMD5(inputPw);
                    CloudServeBussiniss.getInstance().randomKeyUnlock(0, md5, new CloudFunctionManager.IResultCallback<UnlockResultBean>() {
                        @Override
                        public void callbackResult(UnlockResultBean bean) {
                            // A non-empty phone number without a plus sign gets one added in
                            // front, for example "123" becomes "+123", before it is used in the
                            // source address.
                            if (bean.getPhoneNo() != null && !bean.getPhoneNo().equals("") && bean.getPhoneNo().indexOf("+") == -1)
                                bean.setPhoneNo("+" + bean.getPhoneNo());
                            if (bean != null && bean.getResultCode() != null) {//云服务端临时密码开锁
                                String codeNo = bean.getResultCode();
                                // Success needs result "5000" and a room number that splits on "-"
                                // into more than two parts. For example, "1-2-301" gives 3 parts
                                // and succeeds, while "1-301" gives 2 and goes to the final else
                                // branch.
                                if (codeNo.equals("5000") && bean.getRoomNumber() != null && bean.getRoomNumber().split("-").length > 2) {//临时密码开锁成功
                                    //开锁成功，主机通知开锁
                                    GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, bean.getRoomNumber() + "-" + "1");//String类型的房号转成字节数组寻址
                                    UnlockInfoBean data = new UnlockInfoBean();
                                    data.setSourceAddr("APP:" + bean.getPhoneNo());
                                    data.setRoomNumber(bean.getRoomNumber() + "-" + "1");
                                    data.setLockNo((byte) 0x00);
                                    data.setType((byte) 0x87);
                                    data.setIsOpen((byte) 0x01);
                                    // The type passed here matches the one set in the record, and
                                    // isOpen is 0x01 only on this success path.
                                    UnlockBusiness.getInstance().unlock((byte) 0x87, data);
                                    postDoorOpenUiEvent(true, "");
                                } else if (codeNo.equals("-5001")) {
                                    //开锁失败，主机通知开锁失败
                                    UnlockInfoBean data = new UnlockInfoBean();
                                    data.setSourceAddr("APP:" + bean.getPhoneNo());
                                    data.setRoomNumber(bean.getRoomNumber() + "-" + "1");
                                    data.setLockNo((byte) 0x00);
                                    data.setType((byte) 0x87);
                                    data.setIsOpen((byte) 0x00);
                                    UnlockBusiness.getInstance().unlock((byte) 0x87, data);
                                    postDoorOpenUiEvent(false, "error");
                                } else {
                                    //开锁失败，主机通知开锁失败
                                    UnlockInfoBean data = new UnlockInfoBean();
                                    data.setSourceAddr("APP:" + bean.getPhoneNo());
                                    data.setRoomNumber(bean.getRoomNumber() + "-" + "1");
                                    data.setLockNo((byte) 0x00);
                                    data.setType((byte) 0x87);
                                    data.setIsOpen((byte) 0x00);
                                    UnlockBusiness.getInstance().unlock((byte) 0x87, data);
                                    postDoorOpenUiEvent(false, "");
                                }

                            } else {
                                //开锁失败，主机通知开锁失败
                                UnlockInfoBean data = new UnlockInfoBean();
                                data.setSourceAddr("APP:" + bean.getPhoneNo());
                                data.setRoomNumber(bean.getRoomNumber() + "-" + "1");
                                data.setLockNo((byte) 0x00);
                                data.setType((byte) 0x87);
                                data.setIsOpen((byte) 0x00);
                                UnlockBusiness.getInstance().unlock((byte) 0x87, data);
                                postDoorOpenUiEvent(false, "");
                            }

                        }

                    });
                }
                break;
            case R.id.btn_dial_del:
                subInTextView();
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
            case R.id.btn_dial_0:
                addToTextview("0");
                break;
        }
    }

    /**
     * Both the hidden digits and the masks are reset together, so that they stay the same length.
     */
    private void cleanTextview() {
        inputPw = "";
        randomPw.setText("");
        LogUtil.i(TAG, "清除密码输入...");
    }

    /**
     * This works like the two-argument version below but leaves arg2 unset.
     */
    private void postDoorOpenUiEvent(boolean isOpen) {
        UiEventBean bean = new UiEventBean(UiEventDefine.UI_EVENT_DOOR_OPENED);
        bean.setSource(TAG);
        bean.setArg1(UiEventDefine.UI_TYPE_DOOR_OPENED_RANDOWM);
        bean.setArg3(isOpen);
        UiEventManage.getInsatnce().sendUiEventMessage(bean);
    }

    @Override
    protected void handleUiEventMessage(Message msg) {
        super.handleUiEventMessage(msg);
        // Only door-opened events tagged with the random-password type are handled; events of
        // other types and other sources are left to the base class.
        if (msg.what == UiEventDefine.UI_EVENT_DOOR_OPENED) {
            UiEventBean bean = (UiEventBean) msg.obj;
            if (bean.arg1 == UiEventDefine.UI_TYPE_DOOR_OPENED_RANDOWM) {
                if (bean.isArg3()) {
                    isRight = true;
                    // On success, finishAll runs when the dialog is dismissed, about 2000 ms after
                    // it appears.
                    showDialog(getResources().getString(R.string.door_open), 2000, new CustomDialog.DialogDismissCallback() {
                        @Override
                        public void dismissDeal(int buttonId) {
                            MyActivityManager.finishAll();
                        }
                    });
                } else {
                    // A failure clears the input, so the next attempt starts from an empty field.
                    isRight = false;
                    cleanTextview();
                    showDialog(getResources().getString(R.string.overdue_pw), 2000);
                }
            }
        }
    }

    private void postDoorOpenUiEvent(boolean isOpen, String arg2) {
        UiEventBean bean = new UiEventBean(UiEventDefine.UI_EVENT_DOOR_OPENED);
        bean.setSource(TAG);
        bean.setArg1(UiEventDefine.UI_TYPE_DOOR_OPENED_RANDOWM);
        bean.setArg2(arg2);
        bean.setArg3(isOpen);
        UiEventManage.getInsatnce().sendUiEventMessage(bean);
    }

    protected void addToTextview(String number) {
        // At six masks further digits are ignored; together with the confirm check, this means
        // exactly six digits are sent.
        if (randomPw.length() >= 6) {
            return;
        }
        inputPw += number;
        randomPw.append("*");
    }

    /**
     * This removes the last mask and, when there is one, the last digit, then moves the cursor
     * back to the end of the shortened text.
     */
    protected void subInTextView() {
        String str = randomPw.getText().toString();
        int length = str.length();
        if (length > 0) {
            String newStr = str.substring(0, length - 1);
            randomPw.setText(newStr);
            randomPw.setSelection(newStr.length());
            if (inputPw.length() > 0) {
                inputPw = inputPw.substring(0, inputPw.length() - 1);
            }
        }
    }


}
