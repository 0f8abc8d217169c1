/*
 * Collects a room number typed on the station, turns it into a dash-separated address ending in
 * "-1", and hands it to the talkback presenter to start a call. The first digit arrives in the
 * launching intent, and each later change goes through inputToCall. That method picks the address
 * layout from the digit count, the station type and two stored call-number settings. A call either
 * goes out at once through callOut or is deferred through autoCallOut on a named ExTimerManage
 * timer, and every rejected input ends in mHandler message 0. The presenter's view is set on start
 * and cleared on pause, so its callbacks reach this screen only while it is in the foreground.
 */
package com.rensanex.h.os06.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.presenter.TalkBackEvent;
import com.rensanex.h.os06.presenter.TalkBackPresenter;
import com.rensanex.www.systemservera.SystemConfigHelper;

import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

/**
 * 输入楼号/栋号/房号
 */
public class EnterRoomActivity extends BaseActivity implements ITalkbackView {

    private final String TAG = EnterRoomActivity.class.getSimpleName();

    private TextView tv_building, tv_unit, tv_num;
    private EditText mTextViewRoomNumber;
    private Button mBack;
    /**
     * Stored call-number settings read in initData. inputToCall compares them against "0", "1" and
     * "2" to decide how a 4- to 6-digit entry splits into building, unit and room fields, and
     * whether it calls at once or waits for the timer.
     */
    private String mUnitCallNum, mIndoorCallNum, mIndoorCallNum_out;
    private Timer mTimer;
    private String devType;
    private TalkBackPresenter talkBackPresenter = null;
    private int leftTime = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enter_room;
    }

    @Override
    protected void initView() {
        super.initView();
        tv_building = findViewById(R.id.tv_building);
        tv_unit = findViewById(R.id.tv_unit);
        tv_num = findViewById(R.id.tv_num);

        mTextViewRoomNumber = findViewById(R.id.et_room);

        View rl = findViewById(R.id.layout_room_enter);
        mBack = rl.findViewById(R.id.back);//删除按钮
        mBack.setText(getResources().getText(R.string.delete));
    }

    @Override
    protected void initData() {
        devType = MyApp.getSettingBusiness().readSettingItem("doortype");
        String doorNumber = MyApp.getSettingBusiness().readSettingItem("doorNumber");
        // For an outdoor station doorNumber must hold three dash-separated parts: "3-2-101" shows
        // building 3, unit 2 and number 101. An indoor station shows the whole string as the
        // number.
        String[] split = doorNumber.split("-");
        if (devType.equals("OUTDOORSTATION")) {//如果是门口机，显示栋号/单元号/房号
            tv_building.setText(getResources().getString(R.string.build_num) + split[0]);
            tv_unit.setText(getResources().getString(R.string.unit_num) + split[1]);
            tv_num.setText(getResources().getString(R.string.num) + split[2]);
        } else {//否则隐藏栋号/单元号，只显示房号
            tv_building.setVisibility(View.INVISIBLE);
            tv_unit.setVisibility(View.INVISIBLE);
            tv_num.setText(getResources().getString(R.string.num) + doorNumber);
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Expects the launcher to supply extras. The key code is the first digit pressed on the
        // home screen and seeds the input field.
        int mKeyCode = bundle.getInt(Constants.KEYCODE);

        mUnitCallNum = SharedPreferencesTool.getString("unitCallNumber", "1");
        mIndoorCallNum = SharedPreferencesTool.getString("indoorunitcallnumber_out", "1");


        mTextViewRoomNumber.append("" + mKeyCode);//接收主页传来的第一个数字byte

        talkBackPresenter = TalkBackPresenter.getInstance();//单例获取
        talkBackPresenter.setTalkbackView(this);//设置监听
    }

    private void inputToCall() {
        // Cancels any pending deferred action first, so when the timer fires only the current
        // input can be dialled or rejected.
        ExTimerManage.destoryExTimer("Auto CallOut");
        String numStr = mTextViewRoomNumber.getText().toString();//获取输入的数字

        // Building and unit come from this station's own doorNumber, and only the room part is
        // typed: doorNumber "3-2-101" with input "205" gives "3-2-205-1".
        if (devType.equals("OUTDOORSTATION")) {//如果是门口机
            if (mTextViewRoomNumber.length() < 3) {//小于三个数字，超时后提示房号错误
                autoCallOut("", false);
            } else if (mTextViewRoomNumber.length() == 3) {//输入三个数字后，自动呼出
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                // A setting of "0" dials three digits at once; any other value waits for the
                // timer, so more digits can still be added.
                if (SharedPreferencesTool.getString("indoorunitcallnumber", "1").equals("0")) {
                    //立即呼出
                    String[] ds = SystemConfigHelper.getInstance(MyApp.getAppContext()).readSettingItem("doorNumber").split("-");
                    callOut(ds[0] + "-" + ds[1] + "-" + numStr + "-1");
                } else {
                    String[] ds = SystemConfigHelper.getInstance(MyApp.getAppContext()).readSettingItem("doorNumber").split("-");
                    autoCallOut(ds[0] + "-" + ds[1] + "-" + numStr + "-1", true);
                }
            } else {//大于三个数字直接呼出
                String[] ds = SystemConfigHelper.getInstance(MyApp.getAppContext()).readSettingItem("doorNumber").split("-");
                callOut(ds[0] + "-" + ds[1] + "-" + numStr + "-1");
            }

        } else {//如果是室内机
            if (mTextViewRoomNumber.length() < 3) {//小于三个，自动呼出
                // Short entries are zero-padded into the room field: "7" becomes "0-0-007-1", and
                // "12" becomes "0-0-0012-1".
                autoCallOut("0-0-00" + numStr + "-1", true);
            } else if (mTextViewRoomNumber.length() == 3) {//等于3个，自动呼出
                String address = "0-0-0" + numStr + "-1";
                // With the indoor setting "0", a three-digit entry is rejected once the timer
                // fires. Otherwise "123" is called as "0-0-0123-1".
                if (mIndoorCallNum.equals("0")) {
                    autoCallOut(address, false);
                } else {
                    autoCallOut(address, true);
                }
            } else if (mTextViewRoomNumber.length() == 4) {//等于4个，自动呼出
                // The first digit is the unit and the next three are the room: "2101" becomes
                // "0-2-101-1".
                String address = "0-" + numStr.substring(0, 1) + "-" + numStr.substring(1, 4) + "-" + "1";
                if (mIndoorCallNum.equals("1")) {
                    if (mUnitCallNum.equals("0")) {
                        callOut(address);
                    } else {
                        autoCallOut(address, true);
                    }
                } else {
                    if (mIndoorCallNum.equals("0") && mUnitCallNum.equals("1")) {
                        mHandler.sendEmptyMessage(0);
                    } else {
                        autoCallOut("", false);
                    }
                }
            } else if (mTextViewRoomNumber.length() == 5) {//等于5个，自动呼出
                //UnitCallFunc
                if (mUnitCallNum.equals("0") && mIndoorCallNum.equals("2")) {
                    callOut("0-" + numStr.substring(0, 1) + "-" + numStr.substring(1, 5) + "-1");
                } else if (mUnitCallNum.equals("1") && mIndoorCallNum.equals("1")) {
                    callOut(numStr.substring(0, 1) + "-" + numStr.substring(1, 2) + "-" + numStr.substring(2, 5) + "-1");
                } else if (mUnitCallNum.equals("1") && mIndoorCallNum.equals("2")) {
                    autoCallOut("0-" + numStr.substring(0, 1) + "-" + numStr.substring(1, 5) + "-1", true);
                } else if (mUnitCallNum.equals("2") && mIndoorCallNum.equals("0")) {
                    mHandler.sendEmptyMessage(0);
                } else if (mUnitCallNum.equals("2") && mIndoorCallNum.equals("1")) {
                    autoCallOut(numStr.substring(0, 1) + "-" + numStr.substring(1, 2) + "-" + numStr.substring(2, 5) + "-1", true);
                } else if (mUnitCallNum.equals("2") && mIndoorCallNum.equals("2")) {
                    autoCallOut("0-" + numStr.substring(0, 1) + "-" + numStr.substring(1, 5) + "-1", true);
                } else {
                    autoCallOut("", false);
                }
            } else if (mTextViewRoomNumber.length() == 6) {//等于6个，自动呼出
                // "102101" with unit setting "2" and indoor setting "1" becomes "10-2-101-1". The
                // other two branches give "1-0-2101-1".
                if (mUnitCallNum.equals("2") && mIndoorCallNum.equals("1")) {
                    callOut(numStr.substring(0, 2) + "-" + numStr.substring(2, 3) + "-" + numStr.substring(3, 6) + "-1");
                } else if (mUnitCallNum.equals("1") && mIndoorCallNum.equals("2")) {
                    callOut(numStr.substring(0, 1) + "-" + numStr.substring(1, 2) + "-" + numStr.substring(2, 6) + "-1");
                } else {
                    autoCallOut(numStr.substring(0, 1) + "-" + numStr.substring(1, 2) + "-" + numStr.substring(2, 6) + "-1", true);
                }
            } else {//大于6个，直接呼出
                // Only the first seven digits are used: "1021010" becomes "10-2-1010-1".
                callOut(numStr.substring(0, 2) + "-" + numStr.substring(2, 3) + "-" + numStr.substring(3, 7) + "-1");
            }
        }

    }


    /**
     * Registers under the same "Auto CallOut" name that inputToCall and onDestroy destroy, so at
     * most one deferred action is pending. When it runs with isValid false, it shows the
     * room-number error instead of calling; that is how too-short or disallowed entries get
     * reported.
     */
    private void autoCallOut(final String number, final boolean isValid) {
        ExTimerManage.registerExTimer("Auto CallOut", 1, 3000, 3000,
                new ExTimerManage.TimerRun() {
                    @Override
                    public void run(String name, int id) {
                        if (!isValid){
                            // Goes through mHandler, so the dialog and the text changes happen on
                            // the thread the handler was created on, the activity's main thread,
                            // and not on the timer's.
                            mHandler.sendEmptyMessage(0);
                        }else {
                            callOut(number);
                        }
                    }
                });
    }

    private void callOut(String numStr) {
        LogUtil.d(TAG, "Call:" + numStr);
        // Rejects the address when every field except the trailing one is zero, as in "0-0-000-1".
        // Any non-zero field, such as the room in "0-0-101-1", lets it through.
        String[] split = numStr.split("-");
        boolean callOutIsError = true;
        for (int i = 0; i < split.length - 1; i++) {
            if (Integer.parseInt(split[i]) != 0) {
                callOutIsError = false;
                break;
            }
        }

        byte[] addr = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, numStr);
        // The address must also resolve to an IP through ConvertIP. A null result is treated the
        // same as an invalid room number.
        if (ConvertIP.change_IDToIP(addr) != null && !callOutIsError) {
            // The typed string of the resolved address is both passed to CallingActivity and used
            // by the presenter. This screen then finishes, so going back does not return to the
            // half-typed number.
            String callRoomnumber = GVS_Protocol.addrToStrWithType(addr);
            Intent intent = new Intent(this, CallingActivity.class);
            intent.putExtra(Constants.CALLROOMNUM, callRoomnumber);
            intent.putExtra("TYPE", "CallOut");
            startActivity(intent);
            talkBackPresenter.callOut(callRoomnumber);//发起呼出
            EnterRoomActivity.this.finish();
        } else {
            mHandler.sendEmptyMessage(0);
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the single error signal. It shows the room-number error with a 1000
            // argument, clears the input and relabels the delete key as back, since nothing is
            // left to delete.
            if (msg.what == 0) {
                showDialog(EnterRoomActivity.this.getResources().getString(R.string.room_num_error), 1000);
                mTextViewRoomNumber.setText("");
                mBack.setText(getResources().getText(R.string.back));
            }
        }
    };

    /**
     * Removes the character before the cursor, then re-evaluates the remaining digits so a call is
     * re-armed for the shorter number. When the field becomes empty, inputToCall is skipped.
     */
    protected void deleteInput(EditText textRoomNumber) {
        int len = textRoomNumber.length();
        if (len > 0) {
            int cursor = textRoomNumber.getSelectionStart();
            textRoomNumber.getText().delete(cursor - 1, cursor);
            if (textRoomNumber.length() > 0) {//如果删除完数字为零，不自动呼出
                inputToCall();
            }
        }
    }

    /**
     * 生命周期
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        TalkBackPresenter.getInstance().setTalkbackView(this);
        // Hangs up with an interrupt reason on each start, so a call left over from another screen
        // does not carry on while a new number is typed.
        TalkBackPresenter.getInstance().handUp(true, "HandUp Interrupt");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches so presenter callbacks stop reaching this screen while it is not in the
        // foreground; onStart attaches it again.
        TalkBackPresenter.getInstance().setTalkbackView(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters only when registered, so a stop without a matching successful register does
        // not call unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the timer and drops pending handler messages, so neither a deferred call nor an
        // error dialog fires after the activity is gone.
        ExTimerManage.destoryExTimer("Auto CallOut");
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public void showRingPage(String formatIP, TalkBackEvent data) {

    }

    @Override
    public void showTalkPage(String formatIP, TalkBackEvent data) {

    }

    @Override
    public void showHandupPage(String formatIP, TalkBackEvent data) {

    }

    @Override
    public void showMonitorPage(String formatIP, TalkBackEvent data) {
        // A monitor event that arrives while a number is being typed is hung up with the same
        // interrupt reason as in onStart.
        TalkBackPresenter.getInstance().handUp(true, "HandUp Interrupt");
    }

    @Override
    public void showCallTurnPage(String formatIP, TalkBackEvent data) {

    }

    @Override
    public void showCountDown(String formatIP, TalkBackEvent data) {
        // A countdown event is ended the same way, so no call state runs alongside the number
        // entry.
        TalkBackPresenter.getInstance().handUp(true, "HandUp Interrupt");
    }

    @Override
    public void showCallTransferPage(String formatIP, TalkBackEvent data) {

    }

    @Override
    public void showCallOutPage(String formatIP, TalkBackEvent data) {

    }

    @Override
    public void showSuspendPage(String formatIP, TalkBackEvent data) {

    }

    @Override
    public void showUnlockPage(String formatIP, TalkBackEvent data) {

    }
}
