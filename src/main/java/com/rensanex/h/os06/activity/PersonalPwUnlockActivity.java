/*
 * Keypad screen for opening a door with a resident's personal password: the user types a room
 * number, then a six-digit password, and OK turns them into a target address and a 12-byte request
 * sent with GVS_Protocol.userPwUnlock. mInputIndex decides which field the digit keys edit, and
 * the real password digits live in inputPw while the field shows stars. After sending, a
 * one-second Timer waits for an EntranceGuardEvent. EventUserpw cancels that timer and stores the
 * reply type in isRepet, so the timeout reports no answer only while isRepet is still -1. Replies
 * and timeouts are recorded through UnlockBusiness, and the event subscription lasts from onStart
 * to onStop.
 */
package com.rensanex.h.os06.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensanex.general.encrypt.GVS_Encrypt;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.unlock.UnlockBusiness;
import com.rensanex.h.os06.business.unlock.UnlockInfoBean;
import com.rensanex.h.os06.presenter.EntranceGuardEvent;
import com.rensanex.h.os06.viewutils.CustomDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPwUnlockActivity extends BaseActivity {


    /**
     * Room number entry; it takes up to 4 digits on an outdoor station and up to 7 otherwise.
     */
    private TextView mEt_room_num;
    /**
     * Password entry; it shows one "*" per digit, while the digits themselves go to inputPw.
     */
    private TextView mEt_per_pw;
    /**
     * Highlight bars under the two fields; setEditBack paints the active one blue and the other
     * gray.
     */
    private View inputTips1;
    private View inputTips2;
    /**
     * Real password digits, kept the same length as the starred field by addToTextview and
     * subInTextView; checkPwIsRight appends "00" before encrypting.
     */
    private String inputPw = "";
    /**
     * -1 while a sent request has no reply yet; EventUserpw sets it to the reply type, which stops
     * the timeout from reporting no answer.
     */
    private int isRepet = -1;

    private Button mBack;
    /**
     * 0 means the digit keys edit the room field, 1 the password field.
     */
    private int mInputIndex = 0;
    /**
     * 12-byte request body: bytes 0-1 building and unit, bytes 2-3 room, bytes 4-11 the encrypted
     * password.
     */
    private byte[] mResult;
    /**
     * Target address from GVS_Protocol.strToAddr, used for the multicast lookup and for the send.
     */
    private byte[] aimid;
    /**
     * Address string such as "12-3-4567-1", reused as source and room number in every unlock
     * record.
     */
    private String mRoom;
    /**
     * Call-number settings read in initData; together with the room length they choose how the
     * typed number is split into building, unit and room.
     */
    private String mUnitCallNum, mIndoorCallNum;
    /**
     * Result handed back with setResult, carrying "build" and "room" extras.
     */
    private Intent mReturnIntent;
    /**
     * Door type from settings; "OUTDOORSTATION" changes the room length limit and how the address
     * is built.
     */
    private String mDeviceType;
    /**
     * Reply timeout; it is replaced on each send and cleared by the timeout itself, the reply
     * handler and onDestroy.
     */
    private Timer mTimer;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_pw;
    }

    @Override
    protected void initView() {
        super.initView();

        mEt_room_num = findViewById(R.id.et_room_num);
        mEt_per_pw = findViewById(R.id.et_per_pw);
        inputTips1 = findViewById(R.id.tips_room);
        inputTips1.setBackgroundColor(getResources().getColor(R.color.colorblue));
        inputTips2 = findViewById(R.id.tips_pwd);
        inputTips2.setBackgroundColor(getResources().getColor(R.color.gray));
        isRepet = -1;
        // Read once here; addToTextview and checkPwIsRight compare it with "OUTDOORSTATION".
        mDeviceType = SharedPreferencesTool.getString("doortype", "");
    }

    /**
     * Appends one dial digit to the active field and drops it once the field is full: room field 4
     * characters on an outdoor station, else 7; password 6, stored in inputPw and shown as "*".
     */
    protected void addToTextview(String content) {
        if (mInputIndex == 0) {

            if (mDeviceType.equals("OUTDOORSTATION")) {
                if (mEt_room_num.length() < 4) {
                    mEt_room_num.append(content);
                }
            } else {
                if (mEt_room_num.length() < 7) {
                    mEt_room_num.append(content);
                }
            }
        } else {
            if (mEt_per_pw.length() < 6) {
                inputPw = inputPw + content;
                mEt_per_pw.append("*");
            }
        }
    }

    /**
     * Removes the last character of the active field; in password mode it also trims inputPw so
     * digits and stars stay in step. An empty field is left unchanged.
     */
    protected void subInTextView() {

        TextView textView = null;
        if (mInputIndex == 0) {
            textView = mEt_room_num;
        } else {
            textView = mEt_per_pw;
            if (inputPw.length() > 0) {
                inputPw = inputPw.substring(0, inputPw.length() - 1);
            }
        }
        String subStr = textView.getText().toString();
        if (subStr.length() > 0) {
            String newStr = subStr.substring(0, subStr.length() - 1);
            textView.setText(newStr);
        }

    }

    @Override
    protected void initData() {

        // Both default to "1"; checkPwIsRight compares them with "0", "1" and "2" to pick a room
        // split.
        mUnitCallNum = SharedPreferencesTool.getString("unitCallNumber", "1");
        mIndoorCallNum = SharedPreferencesTool.getString("indoorunitcallnumber_out", "1");

    }


    /**
     * Routes return, field selection, dial keys, delete and OK; other ids are ignored here after
     * BaseActivity has handled the click.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_return:
                finish();
                break;
            case R.id.tv_room_number_layout:
                setEditBack(0);
                break;
            case R.id.tv_room_pwd_layout:
                setEditBack(1);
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
                checkPwIsRight();
                break;

        }
    }

    /**
     * Selects the field the keypad edits (0 room, any other value password) and moves the blue
     * highlight to it.
     */
    private void setEditBack(int index) {
        this.mInputIndex = index;
        if (index == 0) {
            inputTips1.setBackgroundColor(getResources().getColor(R.color.colorblue));
            inputTips2.setBackgroundColor(getResources().getColor(R.color.gray));

        } else {
            inputTips1.setBackgroundColor(getResources().getColor(R.color.gray));
            inputTips2.setBackgroundColor(getResources().getColor(R.color.colorblue));
        }
    }

    /**
     * Resets the screen after a failure: back to the room field, with both entries and inputPw
     * empty.
     */
    private void errorClean() {
        setEditBack(0);
        inputPw = "";
        mEt_room_num.setText("");
        mEt_per_pw.setText("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribes EventUserpw to reply events; onStop removes the subscription, so replies that
        // arrive while stopped are not delivered here.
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

    /**
     * Handles OK. On the room field it only moves to the password field; on the password field it
     * needs six digits, builds the target address and request, sends it and starts a one-second
     * reply timeout.
     */
    private void checkPwIsRight() {
        String roomid = mEt_room_num.getText().toString();

        if (mInputIndex == 0) {
            setEditBack(1);
        } else {
            // Fewer than six digits shows the error and starts over from the room field.
            if (inputPw.length() < 6) {
                showDialog(getResources().getString(R.string.pw_error), 1000);
                errorClean();

            } else {
                // Stored door number in dash-separated form, default "0-1-1"; only its first two
                // parts are used, and only for outdoor stations.
                String inputRoom = SharedPreferencesTool.getString("doorNumber", "0-1-1");
                // Six digits plus "00" make eight characters, e.g. "123456" becomes "12345600".
                inputPw = inputPw + "00";
                byte[] pwe = new byte[8];
                // Each of the first seven characters becomes a byte holding that digit's value (1,
                // 2, 3, 4, 5, 6, 0 here), and pwe[7] stays 0.
                for (int i = 0; i < 7; i++) {
                    pwe[i] = (byte) Integer.parseInt(inputPw.substring(i, i + 1));
                }
                // Eight-byte output of teaEncrypt, later copied into mResult[4..11].
                byte[] pwOut = new byte[8];
                GVS_Encrypt.teaEncrypt(pwe, pwOut);//转密码
                mResult = new byte[12];
                // Outdoor station: building and unit come from the stored door number, and the
                // typed digits are only the room.
                if (mDeviceType.equals("OUTDOORSTATION")) {
                    if (roomid.length() < 1) {

                        clearInput();
                        showDialog(getResources().getString(R.string.room_num_error), 2000);
                        errorClean();
                        return;
                    } else {
                        String[] b = inputRoom.split("-");
                        // With the default "0-1-1" and room "302", addr is "0-1-302-1".
                        String addr = b[0] + "-" + b[1] + "-" + roomid + "-1";
                        mRoom = addr;
                        aimid = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, addr);
                        mReturnIntent = new Intent();
                        mReturnIntent.putExtra("build", b[0] + "-0" + b[1]);
                        mReturnIntent.putExtra("room", roomid);
                        byte[] build = ChangNumUtils.hexStr2Bytes(b[0]);
                        byte[] unit = ChangNumUtils.hexStr2Bytes(b[1]);


                        // Only the first byte of each converted part is kept.
                        mResult[0] = build[0];
                        mResult[1] = unit[0];

                        // A room that converts to two or more bytes fills mResult[2..3] with its
                        // first two; a single byte goes to mResult[3] with mResult[2] set to zero.
                        byte[] room = ChangNumUtils.hexStr2Bytes(roomid);
                        if (room.length >= 2) {
                            System.arraycopy(room, 0, mResult, 2, 2);
                        } else {
                            mResult[2] = 0x00;
                            mResult[3] = room[0];
                        }

                    }

                } else {

                    // Other devices: the typed number holds building, unit and room together, and
                    // its digit count plus the call-number settings decide the split.
                    if (roomid.length() < 1) {
                        errorClean();
                        showDialog(getResources().getString(R.string.room_num_error), 2000);
                        return;
                    }
                    // Parsing drops leading zeros, so "0012345" is handled as the five-digit
                    // "12345".
                    String room = "" + (Integer.parseInt(roomid));
                    String build = "0";
                    String unit = "0";
                    // One or two digits: the room is padded with "00", e.g. "7" becomes "007",
                    // with building and unit "0".
                    if (room.length() < 3) {
                        unit = "0";
                        build = "0";
                        room = "00" + room;
                    } else if (room.length() == 3) {
                        if (mIndoorCallNum.equals("0")) {
                            errorClean();
                            showDialog(getResources().getString(R.string.room_num_error), 2000);
                            return;
                        }
                        unit = "0";
                        build = "0";
                        room = "0" + room;
                    } else if (room.length() == 4) {
                        if (mIndoorCallNum.equals("1")) {
                            unit = room.substring(0, 1);
                            room = room.substring(1, 4);
                            build = "0";
                        } else {
                            errorClean();
                            showDialog(getResources().getString(R.string.room_num_error), 2000);
                            return;
                        }

                    } else if (room.length() == 5) {
                        if (mUnitCallNum.equals("1") && mIndoorCallNum.equals("1")) {
                            build = room.substring(0, 1);
                            unit = room.substring(1, 2);
                            room = room.substring(2, 5);
                        } else if (mUnitCallNum.equals("0") && mIndoorCallNum.equals("2")) {
                            unit = room.substring(0, 1);
                            room = room.substring(1, 5);
                            build = "0";
                        } else if (mUnitCallNum.equals("2") && mIndoorCallNum.equals("1")) {
                            build = room.substring(0, 1);
                            unit = room.substring(1, 2);
                            room = room.substring(2, 5);
                        } else if (mUnitCallNum.equals("2") && mIndoorCallNum.equals("2")) {
                            unit = room.substring(0, 1);
                            room = room.substring(1, 5);

                        } else if (mUnitCallNum.equals("1") && mIndoorCallNum.equals("2")) {
                            unit = room.substring(0, 1);
                            room = room.substring(1, 5);

                        } else if (mUnitCallNum.equals("2") && mIndoorCallNum.equals("0")) {
                            errorClean();
                            showDialog(getResources().getString(R.string.room_num_error), 2000);
                            return;
                        } else {
                            errorClean();
                            showDialog(getResources().getString(R.string.room_num_error), 2000);
                            return;
                        }

                    } else if (room.length() == 6) {
                        if (mUnitCallNum.equals("2") && mIndoorCallNum.equals("1")) {
                            build = room.substring(0, 2);
                            unit = room.substring(2, 3);
                            room = room.substring(3, 6);
                        } else if (mUnitCallNum.equals("1") && mIndoorCallNum.equals("2")) {
                            build = room.substring(0, 1);
                            unit = room.substring(1, 2);
                            room = room.substring(2, 6);
                        } else {
                            build = room.substring(0, 1);
                            unit = room.substring(1, 2);
                            room = room.substring(2, 6);
                        }
                    } else {
                        // Seven digits, the most the room field takes: a two-digit building,
                        // one-digit unit and four-digit room, so "1234567" becomes 12-3-4567.
                        build = room.substring(0, 2);
                        unit = room.substring(2, 3);
                        room = room.substring(3, 7);
                    }

                    String addr = build + "-" + unit + "-" + room + "-1";
                    mRoom = addr;
                    aimid = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, build + "-" + unit + "-" + room + "-1");
                    mReturnIntent = new Intent();
                    mReturnIntent.putExtra("build", build + "-" + unit + "-" + room + "-1");
                    mReturnIntent.putExtra("room", room);

                    // Building, "0" and unit are joined (e.g. "1203" for 12-3) and converted; the
                    // first two bytes become mResult[0..1].
                    String addrhex = build + "0" + unit;
                    byte[] buildu = ChangNumUtils.hexStr2Bytes(addrhex);
                    System.arraycopy(buildu, 0, mResult, 0, 2);
                    // The room string, e.g. "4567", supplies mResult[2..3].
                    byte[] roo = ChangNumUtils.hexStr2Bytes(room);
                    System.arraycopy(roo, 0, mResult, 2, 2);

                }


                String multicastIP = ConvertIP.getMulticastIP(3, aimid);
                // No multicast address for the target counts as an invalid room, and nothing is
                // sent.
                if (multicastIP == null) {
                    showDialog(getResources().getString(R.string.room_num_error), 2000);
                    errorClean();
                    return;
                }

                // Reset before sending so a reply to an earlier attempt cannot suppress this
                // request's timeout.
                isRepet = -1;
                // Completes the request: the encrypted password goes after the four address bytes.
                System.arraycopy(pwOut, 0, mResult, 4, 8);
                GVS_Protocol.userPwUnlock(aimid, mResult);


                // Cancel any timer left from an earlier attempt so only this request's timeout can
                // fire.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mTimer = new Timer();
                // After one second, on the UI thread, a request still without a reply (isRepet -1)
                // is shown as unanswered, recorded as a failed unlock and returned as RESULT_OK
                // with mReturnIntent.
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        PersonalPwUnlockActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                byte[] dm = new byte[4];
                                System.arraycopy(mResult, 0, dm, 0, 4);

                                if (isRepet == -1) {
                                    errorClean();
                                    showDialog(getResources().getString(R.string.error_noanster), 2000);

                                    UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
                                    unlockInfoBean.setSourceAddr("IS:" + mRoom);
                                    unlockInfoBean.setRoomNumber(mRoom);
                                    unlockInfoBean.setLockNo((byte) 0x00);
                                    unlockInfoBean.setType((byte) -126);
                                    unlockInfoBean.setIsOpen((byte) 0);
                                    UnlockBusiness.getInstance().unlock((byte) -126, unlockInfoBean);

                                    setResult(RESULT_OK, mReturnIntent);
                                }

                                // The timer runs once; clearing the field lets the next attempt
                                // schedule a fresh one.
                                if (mTimer != null) {
                                    mTimer.cancel();
                                    mTimer = null;
                                }


                            }
                        });

                    }
                }, 1000);


            }
        }

    }

    private void cleanTextview() {
        TextView textView = null;
        if (mInputIndex == 0) {
            textView = mEt_room_num;
        } else {
            textView = mEt_per_pw;
            inputPw = "";
        }
        textView.setText("");
    }

    /**
     * Clears both fields and inputPw without changing which field is active.
     */
    private void clearInput() {
        mEt_per_pw.setText("");
        inputPw = "";
        mEt_room_num.setText("");

    }

    /**
     * Handles the unlock reply: it cancels the timeout, reads the integer "USERPW_UNLOCK" and
     * records the outcome. 0 is a wrong password, 1 an opened door (the screen closes when the
     * dialog is dismissed), and 2 to 4 are shown as no answer; each stores its type in isRepet.
     * Other values change nothing more, and a missing key is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventUserpw(EntranceGuardEvent eventbus) {

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        JSONObject jsonMessage = eventbus.getMessage();
        byte[] dm = new byte[4];
        System.arraycopy(mResult, 0, dm, 0, 4);
        try {
            byte type = (byte) ((Integer) jsonMessage.get("USERPW_UNLOCK")).intValue();
            if (type == 0) {//用户密码错误
                setResult(RESULT_OK, mReturnIntent);
                errorClean();
                UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
                unlockInfoBean.setSourceAddr("IS:" + mRoom);
                unlockInfoBean.setRoomNumber(mRoom);
                unlockInfoBean.setLockNo((byte) 0x00);
                unlockInfoBean.setType((byte) -126);
                unlockInfoBean.setIsOpen((byte) 0);
                UnlockBusiness.getInstance().unlock((byte) -126, unlockInfoBean);
                showDialog(getResources().getString(R.string.userpw_error), 1000);
                isRepet = 0;
            } else if (type == 1) {
                // Success keeps the inputs and ends the screen through the dialog's dismiss
                // callback.
                showDialog(getResources().getString(R.string.door_open), true, 2000, new CustomDialog.DialogDismissCallback() {
                    @Override
                    public void dismissDeal(int fromwhich) {
                        finish();
                    }
                });
                UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
                unlockInfoBean.setSourceAddr("IS:" + mRoom);
                unlockInfoBean.setRoomNumber(mRoom);
                unlockInfoBean.setLockNo((byte) 0x00);
                unlockInfoBean.setType((byte) -126);
                unlockInfoBean.setIsOpen((byte) 1);
                UnlockBusiness.getInstance().unlock((byte) -126, unlockInfoBean);
                isRepet = 1;
            } else if (type == 2) {
                errorClean();
                showDialog(getResources().getString(R.string.error_noanster), 1000);

                UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
                unlockInfoBean.setSourceAddr("IS:" + mRoom);
                unlockInfoBean.setRoomNumber(mRoom);
                unlockInfoBean.setLockNo((byte) 0x00);
                unlockInfoBean.setType((byte) -126);
                unlockInfoBean.setIsOpen((byte) 0);
                UnlockBusiness.getInstance().unlock((byte) -126, unlockInfoBean);
                setResult(RESULT_OK, mReturnIntent);
                isRepet = 2;
            } else if (type == 3) {
                errorClean();
                showDialog(getResources().getString(R.string.error_noanster), 1000);
                UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
                unlockInfoBean.setSourceAddr("IS:" + mRoom);
                unlockInfoBean.setRoomNumber(mRoom);
                unlockInfoBean.setLockNo((byte) 0x00);
                unlockInfoBean.setType((byte) -126);
                unlockInfoBean.setIsOpen((byte) 0);
                UnlockBusiness.getInstance().unlock((byte) -126, unlockInfoBean);

                setResult(RESULT_OK, mReturnIntent);
                isRepet = 3;
            } else if (type == 4) {
                errorClean();
                showDialog(getResources().getString(R.string.error_noanster), 1000);
                UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
                unlockInfoBean.setSourceAddr("IS:" + mRoom);
                unlockInfoBean.setRoomNumber(mRoom);
                unlockInfoBean.setLockNo((byte) 0x00);
                unlockInfoBean.setType((byte) -126);
                unlockInfoBean.setIsOpen((byte) 0);
                UnlockBusiness.getInstance().unlock((byte) -126, unlockInfoBean);
                setResult(RESULT_OK, mReturnIntent);
                isRepet = 4;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also cancels a pending timeout so it cannot run after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

    }
}
