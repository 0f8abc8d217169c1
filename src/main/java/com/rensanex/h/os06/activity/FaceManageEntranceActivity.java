/*
 * A keypad screen that checks a room number and password, or a swiped card, before face
 * registration opens. Digit keys fill either the room field or a masked password field, and the OK
 * key runs checkPwIsRight. That method opens settings or resets the project password on the "0000"
 * room, or builds a 12-byte unlock request from the room address and an encrypted password and
 * sends it. EventBus delivers the answer into isRepet, which a one-second Timer then reads on the
 * UI thread. Card events take a separate RxJava path that looks up the room on an io thread and
 * opens FaceRegisterActivity with it.
 */
package com.rensanex.h.os06.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensanex.general.card.CardManager;
import com.rensanex.general.card.model.CardInfoBean;
import com.rensanex.general.encrypt.GVS_Encrypt;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.entrance_guard.EntranceGuardBusiness;
import com.rensanex.h.os06.business.mcu.bean.MCUCardBean;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.presenter.EntranceGuardEvent;
import com.rensanex.h.os06.viewutils.CustomDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Extends BaseActivity, which supplies getLayoutId/initView/initData hooks, showDialog overloads
 * and the handleUiEventMessage and MCUCardBean Event callbacks overridden here.
 */
public class FaceManageEntranceActivity extends BaseActivity implements View.OnClickListener {
    private TextView mPwdTextview, mRoomNumberTextview;
    /**
     * Which field the keypad writes to: 1 is the room number field, any other value (setEditBack
     * uses 2) is the password field.
     */
    private int mInputIndex = 1;
    /**
     * Holds the real password digits; mPwdTextview shows only one "*" per digit, so both must be
     * grown and shrunk together.
     */
    private String inputPw = "";//输入密码
    private LinearLayout mRoomTextLayout, mPwdTextLayout;
    private View inputTips1, inputTips2;
    /**
     * Read from the "doortype" preference; "OUTDOORSTATION" selects the outdoor room format and
     * the 4-digit room limit, and anything else the indoor formats.
     */
    private String mDeviceType;
    /**
     * Created for each unlock request sent from checkPwIsRight and cancelled in onDestroy.
     */
    private Timer mTimer;
    private CustomDialog registerOutDialog;
    /**
     * Last unlock answer written by EventUserpw: -1 means no answer, 0 to 4 are the codes
     * received; it is set to -1 in initView.
     */
    private int isRepet = -1;  //判断密码是否正确
    /**
     * Digit counts derived in initData from stored setting indexes; checkPwIsRight compares
     * mUnitCallNum and mIndoorCallNum to pick a room-number layout.
     */
    private String mUnitCallNum, mIndoorCallNum, mIndoorCallNumOutdoor;
    private Intent mReturnIntent;
    /**
     * Shown while a card lookup runs in Event and dismissed when its result arrives.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_faceregister_manager;
    }

    /**
     * Handles three message ids; a "face out" message is ignored while registerOutDialog is still
     * null (before initData) or already on screen.
     */
    @Override
    public void handleUiEventMessage(Message msg) {
        super.handleUiEventMessage(msg);
        switch (msg.what) {
            case R.id.register_face_out:
                if (registerOutDialog != null && !registerOutDialog.isShowing())
                    showRegisterOutDialog();
                break;
            case R.id.register_face_success:
                showDialog(getResources().getString(R.string.register_success), 2000);
                break;
            case R.id.register_face_fail:
                showDialog(getResources().getString(R.string.register_failed), 2000);
                break;
        }
    }

    /**
     * Finds the views, sends every digit key, the delete key and both field layouts to onClick,
     * and starts with the room field highlighted.
     */
    @Override
    protected void initView() {
        super.initView();
        mRoomNumberTextview = findViewById(R.id.tv_room_number_input);
        mPwdTextview = findViewById(R.id.tv_room_pwd_input);

        Button mButton1 = findViewById(R.id.btn_dial_1);
        Button mButton2 = findViewById(R.id.btn_dial_2);
        Button mButton3 = findViewById(R.id.btn_dial_3);
        Button mButton4 = findViewById(R.id.btn_dial_4);
        Button mButton5 = findViewById(R.id.btn_dial_5);
        Button mButton6 = findViewById(R.id.btn_dial_6);
        Button mButton7 = findViewById(R.id.btn_dial_7);
        Button mButton8 = findViewById(R.id.btn_dial_8);
        Button mButton9 = findViewById(R.id.btn_dial_9);
        Button mButton0 = findViewById(R.id.btn_dial_0);
        Button mBtnDel = findViewById(R.id.btn_dial_del);

        mButton9.setOnClickListener(this);
        mButton1.setOnClickListener(this);
        mButton2.setOnClickListener(this);
        mButton3.setOnClickListener(this);
        mButton4.setOnClickListener(this);
        mButton5.setOnClickListener(this);
        mButton6.setOnClickListener(this);
        mButton7.setOnClickListener(this);
        mButton8.setOnClickListener(this);
        mButton0.setOnClickListener(this);
        mBtnDel.setOnClickListener(this);

        mRoomTextLayout = findViewById(R.id.tv_room_number_layout);
        mPwdTextLayout = findViewById(R.id.tv_room_pwd_layout);
        mRoomTextLayout.setOnClickListener(this);
        mPwdTextLayout.setOnClickListener(this);

        // Resets the unlock answer so an answer from an earlier screen is not read as a reply to
        // this one.
        isRepet = -1;
        // Defaults to an empty string, which counts as an indoor device because it is not
        // "OUTDOORSTATION".
        mDeviceType = SharedPreferencesTool.getString("doortype", "");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.validate_card));

        // inputTips1 and inputTips2 mark the active field: blue for the field in use, gray for the
        // other, the same colours setEditBack applies.
        inputTips1 = findViewById(R.id.tips_room);
        inputTips1.setBackgroundColor(getResources().getColor(R.color.colorblue));
        inputTips2 = findViewById(R.id.tips_pwd);
        inputTips2.setBackgroundColor(getResources().getColor(R.color.gray));
    }

    /**
     * Turns stored setting indexes into digit counts; an index outside the listed values is kept
     * as read.
     */
    @Override
    protected void initData() {
        registerOutDialog = new CustomDialog(this, R.style.DialogStyle, R.layout.dialog_warn);
        // Index 0, 1 or 2 becomes a unit digit count of 1, 2 or 3; for example a stored "1" yields
        // "2".
        mUnitCallNum = SharedPreferencesTool.getString("unitCallNumber", "1");
        //单元机拨号位数
        if (mUnitCallNum.equals("0")) {
            mUnitCallNum = "1";
        } else if (mUnitCallNum.equals("1")) {
            mUnitCallNum = "2";
        } else if (mUnitCallNum.equals("2")) {
            mUnitCallNum = "3";
        }

        //室内机输入时位数 0-2位，1-3位，2-4位
        mIndoorCallNum = SharedPreferencesTool.getString("indoorunitcallnumber_out", "1");
        if (mIndoorCallNum.equals("0")) {
            mIndoorCallNum = "2";
        } else if (mIndoorCallNum.equals("1")) {
            mIndoorCallNum = "3";
        } else if (mIndoorCallNum.equals("2")) {
            mIndoorCallNum = "4";
        }

        //户内或者户外输入时位数 0-3位，1-4位
        mIndoorCallNumOutdoor = SharedPreferencesTool.getString("indoorunitcallnumber", "1");
        // Index 0 or 1 becomes 3 or 4 digits.
        if (mIndoorCallNumOutdoor.equals("0")) {
            mIndoorCallNumOutdoor = "3";
        } else if (mIndoorCallNumOutdoor.equals("1")) {
            mIndoorCallNumOutdoor = "4";
        }
    }

    /**
     * Appends one digit to the active field and silently drops it once the field is full.
     */
    protected void addToTextview(String numString) {
        if (mInputIndex == 1) {//房间号
            // An outdoor device takes at most 4 room digits, the longest room checkPwIsRight
            // builds an outdoor address from; other devices take up to 7, the longest layout
            // (4-digit indoor, 3-digit unit).
            if (mDeviceType.equals("OUTDOORSTATION")) {
                //门口机注册界面,输入房号限制的长度为4
                if (mRoomNumberTextview.length() < 4)
                    mRoomNumberTextview.append(numString);
            } else {
                //其他设备注册界面,输入房号限制的长度为7
                if (mRoomNumberTextview.length() < 7) {
                    mRoomNumberTextview.append(numString);
                }
            }
        } else {//密码
            // While getSuperTime() is positive the password may reach 8 digits, long enough for
            // the super password compared in checkPwIsRight; otherwise it stops at 6.
            if (MyActivityManager.getSuperTime() > 0) {
                //超级密码
                if (mPwdTextview.length() < 8) {
                    // The real digit goes into inputPw and only a mask character into the view, so
                    // mPwdTextview.length() always equals the number of digits typed.
                    inputPw += numString;
                    mPwdTextview.append("*");
                }
            } else {
                if (mPwdTextview.length() < 6) {
                    inputPw += numString;
                    mPwdTextview.append("*");
                }
            }
        }
    }

    /**
     * Deletes the last character of the active field; for the password it also trims inputPw so
     * the digits stay matched with the asterisks.
     */
    protected void subInTextView() {
        TextView editText;
        if (mInputIndex == 1) {
            editText = mRoomNumberTextview;
        } else {
            editText = mPwdTextview;
            if (inputPw.length() > 0) {
                inputPw = inputPw.substring(0, inputPw.length() - 1);
            }
        }

        // Does nothing when the field is already empty.
        String numString = editText.getText().toString();
        if (numString.length() > 0) {
            String subs = numString.substring(0, numString.length() - 1);
            editText.setText(subs);
        }
    }

    /**
     * Each key plays its own key-sound index before its action; ids with no case are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dial_1:
                MediaBusiness.playKeySound(0);
                addToTextview("1");
                break;
            case R.id.btn_dial_2:
                MediaBusiness.playKeySound(1);
                addToTextview("2");
                break;
            case R.id.btn_dial_3:
                MediaBusiness.playKeySound(2);
                addToTextview("3");
                break;
            case R.id.btn_dial_4:
                MediaBusiness.playKeySound(3);
                addToTextview("4");
                break;
            case R.id.btn_dial_5:
                MediaBusiness.playKeySound(4);
                addToTextview("5");
                break;
            case R.id.btn_dial_6:
                MediaBusiness.playKeySound(5);
                addToTextview("6");
                break;
            case R.id.btn_dial_7:
                MediaBusiness.playKeySound(6);
                addToTextview("7");
                break;
            case R.id.btn_dial_8:
                MediaBusiness.playKeySound(7);
                addToTextview("8");
                break;
            case R.id.btn_dial_9:
                MediaBusiness.playKeySound(8);
                addToTextview("9");
                break;
            case R.id.btn_dial_0:
                MediaBusiness.playKeySound(15);
                addToTextview("0");
                break;
            case R.id.btn_dial_del:
                MediaBusiness.playKeySound(11);
                subInTextView();
                break;
            case R.id.btn_dial_ok:
                MediaBusiness.playKeySound(11);
                checkPwIsRight();
                break;
            case R.id.btn_return:
                MediaBusiness.playKeySound(11);
                finish();
                break;
            case R.id.tv_room_number_layout:
                MediaBusiness.playKeySound(11);
                setEditBack(1);
                break;
            case R.id.tv_room_pwd_layout:
                MediaBusiness.playKeySound(11);
                setEditBack(2);
                break;
            case R.id.btn_clean:
                MediaBusiness.playKeySound(11);
                cleanTextview();
                break;
            default:
                break;
        }
    }

    /**
     * Sets which field receives input and swaps the two highlight colours to match.
     */
    private void setEditBack(int num) {
        mInputIndex = num;
        if (num == 1) {
            inputTips1.setBackgroundColor(getResources().getColor(R.color.colorblue));
            inputTips2.setBackgroundColor(getResources().getColor(R.color.gray));
        } else {
            inputTips1.setBackgroundColor(getResources().getColor(R.color.gray));
            inputTips2.setBackgroundColor(getResources().getColor(R.color.colorblue));
        }
    }

    /**
     * Clears only the active field; clearing the password also empties inputPw.
     */
    private void cleanTextview() {
        TextView editText;
        if (mInputIndex == 1) {
            editText = mRoomNumberTextview;
        } else {
            editText = mPwdTextview;
            inputPw = "";
        }
        editText.setText("");
    }

    //所有输入框的键入重置为基本状态
    private void errorClean() {
        // Focus moves back to the room field, so the next entry starts with the room number again.
        setEditBack(1);
        inputPw = "";
        mPwdTextview.setText("");
        mRoomNumberTextview.setText("");
    }

    /**
     * Registers for EventBus on every start; the isRegistered check is needed because EventBus
     * throws when an object registers twice, and onStart can run again after a stop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        MyActivityManager.setTimmerSwich(true);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Fills and shows the warning dialog; the key listener is set again on each show and reacts
     * only to the two key codes below.
     */
    private void showRegisterOutDialog() {
        registerOutDialog.show();
        TextView title = registerOutDialog.findViewById(R.id.tv_dialog_content);
        title.setText(R.string.register_face_out);
        registerOutDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    // Key 512 only closes the dialog, and key 514 also opens FaceEditActivity.
                    case 512:
                        registerOutDialog.dismiss();
                        break;
                    case 514:
                        MediaBusiness.playKeySound(15);
                        registerOutDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(MyApp.getAppContext(), FaceEditActivity.class);
                        startActivity(intent);
                        break;
                }
                // Returning false leaves the key unconsumed, so the dialog's default key handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * Run by the OK key, it checks the entered room and password in a fixed order, so a later
     * branch is reached only when every earlier one failed.
     */
    private void checkPwIsRight() {
        String pw1 = MyApp.getSettingBusiness().readSettingItem("projectpwset_ave");
        String roomNum = mRoomNumberTextview.getText().toString();//输入房间号
        // With focus on the room field, OK only moves focus to the password field; nothing is
        // checked until the password field is active.
        if (mInputIndex == 1) {
            setEditBack(2);
        } else if (MyActivityManager.getSuperTime() > 0 && inputPw.equals(Constants.SUPERPWS) && "0000".equals(roomNum)) {
            SharedPreferencesTool.putString("projectpwset_ave", Constants.PROJECTPWDEFAULT);
            showDialog(getResources().getString(R.string.reset_success), 2000,
                    new CustomDialog.DialogDismissCallback() {
                        @Override
                        public void dismissDeal(int successCode) {
                            MyActivityManager.finishAll();
                        }
                    });
        } else if (inputPw.equals(pw1) && "0000".equals(roomNum)) {
            // The stored project password with room "0000" opens the settings screen instead of
            // registration.
            startActivity(SetActivity.class);
            finish();
        } else if (inputPw.length() >= 6) {
            // Unlock request layout: byte 0 and byte 1 from the first two address fields, bytes 2
            // and 3 from the room field, bytes 4 to 11 from the encrypted password.
            final byte[] result = new byte[12];
            String lockPasswordNumber = SharedPreferencesTool.getString("doorNumber", "0-1-1");
            final byte[] encrypt_output = new byte[8];
            // Two zeros are appended and the first seven digits become separate byte values; index
            // 7 keeps its zero default. Example: "123456" gives "12345600" and the array
            // {1,2,3,4,5,6,0,0}; for an 8-digit entry the last digit is left out.
            String input1 = inputPw + "00";
            byte[] initPwArray = new byte[8];//明文
            for (int i = 0; i < 7; i++) {
                initPwArray[i] = (byte) Integer.parseInt(input1.substring(i, i + 1));
            }
            // The 8-byte encrypt_output is copied into result later, after the destination address
            // is known.
            GVS_Encrypt.teaEncrypt(initPwArray, encrypt_output);

            byte[] finalDest;
            final String pwRegisterName;
            if (mDeviceType.equals("OUTDOORSTATION")) {//门口机模式
                // Outdoor rooms need 3 or 4 digits; fewer shows the room error and resets the
                // input.
                if (roomNum.length() < 3) {
                    showDialog(getResources().getString(R.string.room_num_error), 2000);
                    errorClean();
                    return;
                }

                // The stored door number supplies the first two fields, the first padded to two
                // digits. With the default "0-1-1", room "123" gives "00-1-0123" and room "1234"
                // gives "00-1-1234".
                String[] pwAllArray = lockPasswordNumber.split("-");
                String splitOne;
                if (pwAllArray[0].length() == 1) {
                    splitOne = "0" + pwAllArray[0];
                } else {
                    splitOne = pwAllArray[0];
                }
                if (roomNum.length() == 3) {
                    pwRegisterName = splitOne + "-" + pwAllArray[1] + "-0" + roomNum;
                } else {
                    pwRegisterName = splitOne + "-" + pwAllArray[1] + "-" + roomNum;
                }
                // "-1" is added as a fourth field before the string is turned into an indoor-phone
                // address.
                finalDest = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, pwRegisterName + "-1");//户号转为地址
            } else {
                // Indoor devices build "AA-B-CCCC" from the room digits, using a layout chosen by
                // the indoor digit count (3 or 4) and unit digit count (1, 2 or 3).
                LogUtil.i("hahahah", "室内机拨号位数:" + mIndoorCallNum + "--->单元位数:" + mUnitCallNum);
                String tempStr = "";
                // With 3 indoor digits and 1 unit digit, short rooms are zero-padded, e.g. "305"
                // gives "00-0-0305", and a 4-digit room splits off its first digit, e.g. "2305"
                // gives "00-2-0305".
                if (mIndoorCallNum.equals("3") && mUnitCallNum.equals("1")) {
                    switch (roomNum.length()) {
                        case 1:
                            tempStr = "00-0-000" + roomNum;
                            break;
                        case 2:
                            tempStr = "00-0-00" + roomNum;
                            break;
                        case 3:
                            tempStr = "00-0-0" + roomNum;
                            break;
                        case 4:
                            tempStr = "00-" + roomNum.substring(0, 1) + "-0" + roomNum.substring(1, 4);
                            break;
                    }
                } else if (mIndoorCallNum.equals("4") && mUnitCallNum.equals("1")) {
                    switch (roomNum.length()) {
                        case 1:
                            tempStr = "00-0-000" + roomNum;
                            break;
                        case 2:
                            tempStr = "00-0-00" + roomNum;
                            break;
                        case 3:
                            tempStr = "00-0-0" + roomNum;
                            break;
                        case 4:
                            // A 4-digit room in this layout must begin with 0 and is used as the
                            // room field, e.g. "0305" gives "00-0-0305"; any other 4-digit room is
                            // rejected.
                            if (roomNum.startsWith("0")) {
                                tempStr = "00-0-" + roomNum;
                            } else {
                                showDialog(getResources().getString(R.string.room_num_error), 2000);
                                errorClean();
                                return;
                            }
                            break;
                        case 5:
                            // Parsing drops leading zeros to tell entries apart: "12305" stays 5
                            // digits and gives "00-1-2305", "00305" shrinks to 305 and gives
                            // "00-0-0305", and "01234" shrinks to 4 digits and is rejected.
                            String check = Integer.parseInt(roomNum) + "";
                            if (check.length() == 5) {
                                tempStr = "00-" + roomNum.substring(0, 1) + "-" + roomNum.substring(1, 5);
                            } else if (check.length() > 3) {
                                showDialog(getResources().getString(R.string.room_num_error), 2000);
                                errorClean();
                                return;
                            } else {
                                tempStr = "00-0-" + roomNum.substring(1, 5);
                            }
                            break;
                    }
                } else if (mIndoorCallNum.equals("3") && mUnitCallNum.equals("2")) {
                    //栋-单元-户室-室内机号
                    switch (roomNum.length()) {
                        case 1:
                            tempStr = "00-0-000" + roomNum;
                            break;
                        case 2:
                            tempStr = "00-0-00" + roomNum;
                            break;
                        case 3:
                            tempStr = "00-0-0" + roomNum;
                            break;
                        case 4:
                            tempStr = "00-" + roomNum.substring(0, 1) + "-0" + roomNum.substring(1, 4);
                            break;
                        case 5:
                            // A 5-digit room gives a one-digit block padded to two, a unit and a
                            // 3-digit room, e.g. "12305" gives "01-2-0305".
                            tempStr = "0" + roomNum.substring(0, 1) + "-" + roomNum.substring(1, 2) + "-0" + roomNum.substring(2, 5);
                            break;
                    }
                } else if (mIndoorCallNum.equals("4") && mUnitCallNum.equals("2")) {
                    //栋-单元-户室-室内机号
                    switch (roomNum.length()) {
                        case 1:
                            tempStr = "00-0-000" + roomNum;
                            break;
                        case 2:
                            tempStr = "00-0-00" + roomNum;
                            break;
                        case 3:
                            tempStr = "00-0-0" + roomNum;
                            break;
                        case 4:
                            //双重处理，多种输入
                            if (roomNum.startsWith("0")) {
                                tempStr = "00-0-" + roomNum;
                            } else {
                                showDialog(getResources().getString(R.string.room_num_error), 2000);
                                errorClean();
                                return;
                            }
                            break;
                        case 5:
                            //双重处理，多种输入
                            String check = Integer.parseInt(roomNum) + "";
                            if (check.length() == 5) {
                                tempStr = "00-" + roomNum.substring(0, 1) + "-" + roomNum.substring(1, 5);
                            } else if (check.length() <= 3) {
                                tempStr = "00-0-" + roomNum.substring(1, 5);
                            } else {
                                showDialog(getResources().getString(R.string.room_num_error), 2000);
                                errorClean();
                                return;
                            }
                            break;
                        case 6:
                            //双重处理，多种输入
                            String check2 = Integer.parseInt(roomNum) + "";
                            // With 6 digits, a parsed length of 5 or more is read as block, unit
                            // and 4-digit room ("123456" gives "01-2-3456"); 3 or fewer as a room
                            // with leading zeros ("000305" gives "00-0-0305"); a parsed length of
                            // 4 is rejected.
                            if (check2.length() >= 5) {
                                tempStr = "0" + roomNum.substring(0, 1) + "-" + roomNum.substring(1, 2) + "-" + roomNum.substring(2, 6);
                            } else if (check2.length() <= 3) {
                                tempStr = "00-0-" + roomNum.substring(2, 6);
                            } else {
                                showDialog(getResources().getString(R.string.room_num_error), 2000);
                                errorClean();
                                return;
                            }
                            break;
                    }
                } else if (mIndoorCallNum.equals("3") && mUnitCallNum.equals("3")) {
                    //栋-单元-户室-室内机号
                    switch (roomNum.length()) {
                        case 1:
                            tempStr = "00-0-000" + roomNum;
                            break;
                        case 2:
                            tempStr = "00-0-00" + roomNum;
                            break;
                        case 3:
                            tempStr = "00-0-0" + roomNum;
                            break;
                        case 4:
                            tempStr = "00-" + roomNum.substring(0, 1) + "-0" + roomNum.substring(1, 4);
                            break;
                        case 5:
                            tempStr = "0" + roomNum.substring(0, 1) + "-" + roomNum.substring(1, 2) + "-0" + roomNum.substring(2, 5);
                            break;
                        case 6:
                            // With 3 unit digits a 6-digit room carries a 2-digit block, e.g.
                            // "123456" gives "12-3-0456".
                            tempStr = roomNum.substring(0, 2) + "-" + roomNum.substring(2, 3) + "-0" + roomNum.substring(3, 6);
                            break;

                    }
                } else if (mIndoorCallNum.equals("4") && mUnitCallNum.equals("3")) {
                    //栋-单元-户室-室内机号
                    switch (roomNum.length()) {
                        case 1:
                            tempStr = "00-0-000" + roomNum;
                            break;
                        case 2:
                            tempStr = "00-0-00" + roomNum;
                            break;
                        case 3:
                            tempStr = "00-0-0" + roomNum;
                            break;
                        case 4:
                            //双重处理，多种输入
                            if (roomNum.startsWith("0")) {
                                tempStr = "00-0-" + roomNum;
                            } else {
                                showDialog(getResources().getString(R.string.room_num_error), 2000);
                                errorClean();
                                return;
                            }
                            break;
                        case 5:
                            //双重处理，多种输入
                            String check = Integer.parseInt(roomNum) + "";
                            if (check.length() == 5) {
                                tempStr = "00-" + roomNum.substring(0, 1) + "-" + roomNum.substring(1, 5);
                            } else if (check.length() <= 3) {
                                tempStr = "00-0-" + roomNum.substring(1, 5);
                            } else {
                                showDialog(getResources().getString(R.string.room_num_error), 2000);
                                errorClean();
                                return;
                            }
                            break;
                        case 6:
                            //双重处理，多种输入
                            String check2 = Integer.parseInt(roomNum) + "";
                            if (check2.length() >= 5) {
                                tempStr = "0" + roomNum.substring(0, 1) + "-" + roomNum.substring(1, 2) + "-" + roomNum.substring(2, 6);
                            } else if (check2.length() <= 3) {
                                tempStr = "00-0-" + roomNum.substring(2, 6);
                            } else {
                                showDialog(getResources().getString(R.string.room_num_error), 2000);
                                errorClean();
                                return;
                            }
                            break;
                        case 7:
                            //双重处理，多种输入
                            String check3 = Integer.parseInt(roomNum) + "";
                            if (check3.length() >= 5) {
                                // A 7-digit room splits into 2 block digits, 1 unit digit and 4
                                // room digits, e.g. "1234567" gives "12-3-4567"; entries with
                                // leading zeros follow the same parsed-length rule as the 6-digit
                                // case.
                                tempStr = roomNum.substring(0, 2) + "-" + roomNum.substring(2, 3) + "-" + roomNum.substring(3, 7);
                            } else if (check3.length() <= 3) {
                                tempStr = "00-0-" + roomNum.substring(3, 7);
                            } else {
                                showDialog(getResources().getString(R.string.room_num_error), 2000);
                                errorClean();
                                return;
                            }
                            break;
                    }
                } else {//其他情况不允许注册
                    // Any other pair of digit counts, including an indoor count of 2, is refused.
                    showDialog(getResources().getString(R.string.room_num_error), 2000);
                    errorClean();
                    return;
                }

                // A room length with no matching case leaves tempStr empty; unless the multicast
                // check rejects it first, the split below finds fewer than two fields and rejects
                // it.
                pwRegisterName = tempStr;
                finalDest = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, tempStr + "-1");
            }

            // A destination for which getMulticastIP(3, ...) returns null is treated as an unknown
            // room.
            if (ConvertIP.getMulticastIP(3, finalDest) == null) {
                showDialog(getResources().getString(R.string.room_num_error), 2000);
                errorClean();
                return;
            }

            // The check needs only two fields, yet the code after it also reads the third; every
            // non-empty name built above has three.
            String[] pwAllArray = pwRegisterName.split("-");
            if (pwAllArray.length < 2) {
                showDialog(getResources().getString(R.string.room_num_error), 2000);
                errorClean();
                return;
            }
            byte[] bytes = ChangNumUtils.hexStr2Bytes(pwAllArray[0]);
            byte[] bytes2 = ChangNumUtils.hexStr2Bytes(pwAllArray[1]);
            result[0] = bytes[0];
            result[1] = bytes2[0];

            byte[] bytes3 = ChangNumUtils.hexStr2Bytes(pwAllArray[2]);
            // Two bytes from the room field fill result[2] and result[3].
            System.arraycopy(bytes3, 0, result, 2, 2);

            System.arraycopy(encrypt_output, 0, result, 4, 8);
            // The request is sent without waiting; the reply comes back as an EntranceGuardEvent
            // and EventUserpw stores it in isRepet.
            GVS_Protocol.userPwUnlock(finalDest, result);
            mTimer = new Timer();
            // One second after sending, the answer in isRepet is read on the UI thread, because
            // the dialogs and activity starts must happen there.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            byte[] resultTemp = new byte[4];
                            System.arraycopy(result, 0, resultTemp, 0, 4);
                            // -1 means no reply arrived within the second, 1 means accepted, and
                            // any other code is shown as a wrong password; each failure resets the
                            // input.
                            if (isRepet == -1) {
                                showDialog(getResources().getString(R.string.error_noanster), 1000,
                                        null);
                                errorClean();
                            } else if (isRepet == 1) {
                                // When accepted, registration opens only if the SELFREGISTER
                                // setting is not "0"; otherwise nothing is shown and the screen
                                // stays as it is.
                                String enable = SettingBusiness.getInstance(FaceManageEntranceActivity.this).readSettingItem("SELFREGISTER");
                                if (!enable.equals("0")) {
                                    Intent intent = new Intent();
                                    intent.setClass(MyApp.getAppContext(), FaceRegisterActivity.class);
                                    intent.putExtra("roomNumber", pwRegisterName);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                showDialog(getResources().getString(R.string.pw_error),
                                        1000);
                                errorClean();
                            }
                        }
                    });
                }
            }, 1000);
        } else {
            // Reached when the password field holds fewer than 6 digits and no special "0000" case
            // matched.
            showDialog(getResources().getString(R.string.pw_error),true,1000, null);
            errorClean();
        }
    }

    /**
     * Runs on the main thread and stores the unlock answer code for the Timer in checkPwIsRight to
     * read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventUserpw(EntranceGuardEvent event) {
        JSONObject jo = event.getMessage();
        int pw;
        try {
            // A missing key throws JSONException, which is only printed, so isRepet keeps its
            // previous value.
            pw = (int) jo.get("USERPW_UNLOCK");
            LogUtil.i("xby", "the pwd is :" + pw);
            // Only the low byte is compared; codes 0 to 4 are copied to isRepet and any other
            // value leaves it unchanged.
            if ((byte) pw == 0x00) {
                isRepet = 0;
            } else if ((byte) pw == 0x01) {
                isRepet = 1;
            } else if ((byte) pw == 0x02) {
                isRepet = 2;
            } else if ((byte) pw == 0x03) {
                isRepet = 3;
            } else if ((byte) pw == 0x04) {
                isRepet = 4;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Card events of type 1 or 2 show the progress dialog and look up a room on an io thread; the
     * result is handled on the main thread, where a null result means the lookup failed.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(final MCUCardBean messageEvent) {
        if (messageEvent.getType() == 1 || messageEvent.getType() == 2) {
            progressDialog.show();
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // The card bytes are turned into a long and then into a decimal string, the
                    // key used by both CardManager lookups.
                    byte[] cardnum = messageEvent.getCardNumber();
                    String iccardNumber = String.valueOf(ChangNumUtils.bytes2Long(cardnum));
                    int cardType = CardManager.quaryCardIsSave(iccardNumber);
                    LogUtil.i("xby", "cardType:" + cardType + "--->cardNum:" + iccardNumber);

                    // For type 2 events, a saved card whose ref is "1" fails at once when the
                    // event is not encrypted.
                    if (messageEvent.getType() == 2) {
                        CardInfoBean cardInfoBean = CardManager.quaryCardIsSaveBean(iccardNumber);
                        if(cardInfoBean != null){
                            if(cardInfoBean.getRef().equals("1") && messageEvent.getIsEncrypt() == 0){
                                subscriber.onNext(null);
                                return;
                            }
                        }
                    }
                    // Card type 2 maps to the fixed room "00-0-0000" after a one-second sleep; the
                    // sleep blocks only the io thread.
                    if (cardType == 2) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        subscriber.onNext("00-0-0000");
                    } else {
                        // Other card types ask EntranceGuardBusiness for the room by type and raw
                        // card bytes; null is passed on as failure.
                        String roomNumber = EntranceGuardBusiness.getInstance().getRoomNameByCardId((byte) cardType, cardnum);
                        if (roomNumber != null) {
                            subscriber.onNext(roomNumber);
                        } else {
                            subscriber.onNext(null);
                        }
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(String result) {
                            // The progress dialog is closed before either outcome is shown.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // A null room shows the lookup-failed dialog and keeps the screen
                            // open; otherwise FaceRegisterActivity opens with the room and this
                            // screen finishes.
                            if (result == null) {
                                LogUtil.i("xby", "请求获取房号失败...");
                                showDialog(getResources().getString(R.string.chek_room_fail),true,2000, null);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(MyApp.getAppContext(), FaceRegisterActivity.class);
                                intent.putExtra("roomNumber", result);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Unregisters from EventBus and cancels any pending answer check, so the Timer task cannot
     * open dialogs or activities after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
