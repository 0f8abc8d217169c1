/*
 * Lets an engineer set whether the device works as an outdoor station or a wall door station, and
 * enter its unit and number on an on-screen dial pad, before the new address goes to
 * DeviceattributePresenter. The presenter reports back through showAttr, showErrorDialog and
 * showSuccessDialog. The outcome is queued as message 0 (room conflict) or 1 (success) and handled
 * in handleUiEventMessage. On success the room number is saved and every activity is finished. The
 * shared fields mKeyType, selectIndex and inputInext must stay in step with the radio rows and the
 * field that has focus.
 */
package com.rensanex.h.os06.activity.engineering;

import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensanex.general.network.NetworkManage;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.manager.ManagerBusiness;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.presenter.DeviceattributePresenter;
import com.rensanex.h.os06.view.IDeviceAttributeView;
import com.rensanex.h.os06.viewutils.CustomDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置设备属性
 */

public class DeviceAttributeActivity extends BaseActivity implements IDeviceAttributeView {

    private LinearLayout mLl_door;
    private LinearLayout mLl_wall_door;
    private LinearLayout mLl_building;
    private LinearLayout mLl_unit;
    private LinearLayout mLl_number;
    private EditText mEt_build;
    private EditText mEt_unit;
    private EditText mEt_number;
    /**
     * Device type last chosen through setDeviceAttr, either "OUTDOORSTATION" or "WALLDOORSTATION".
     * confirm reads it, so a type must be set before confirm runs.
     */
    private String mKeyType;
    private Button mBack;
    private ImageView mCircle_door;
    private ImageView mCircle_wall_door;
    private Button mConfirm;
    /**
     * Only ever set to 2, 3 or 4 by the row clicks, so confirm always takes its validation branch.
     */
    private int nCurrentSelect = 2;
    ArrayList<TextView> mViewList = new ArrayList<TextView>();
    private DeviceattributePresenter mDeviceattributePresenter;
    private String mNumbers; //设备号码
    /**
     * Address sent to the presenter and saved on success. For an outdoor station with unit 12 and
     * number 5 it is "1-2-5". For a wall station it is just the number.
     */
    private String mValueNum; //具体设备号码
    private int  selectIndex = 0; //1墙机  0是门口机
    /**
     * Index of the field that dial digits go to: 0 building, 1 unit, 2 number. The focus listeners
     * keep it in step with the focused field.
     */
    private int inputInext = 0;

    @Override
    protected void initView() {
        super.initView();
        mLl_door = findViewById(R.id.ll_door);
        mLl_wall_door = findViewById(R.id.ll_wall_door);
        mLl_building = findViewById(R.id.ll_building);
        mLl_unit = findViewById(R.id.ll_unit);
        mLl_number = findViewById(R.id.ll_number);

        mCircle_door = findViewById(R.id.circle_door);
        mCircle_wall_door = findViewById(R.id.circle_wall_door);
        mEt_build = findViewById(R.id.et_build);
        mEt_unit = findViewById(R.id.et_unit);
        mEt_number = findViewById(R.id.et_number);
        // With InputType.TYPE_NULL the field takes no typed text, so digits come only from the
        // dial buttons through addToTextview.
        mEt_build.setInputType(InputType.TYPE_NULL);
        mEt_build.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    inputInext = 0;
                }
            }
        });
        mEt_unit.setInputType(InputType.TYPE_NULL);
        mEt_unit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    inputInext = 1;
                }
            }
        });
        mEt_number.setInputType(InputType.TYPE_NULL);
        mEt_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    inputInext = 2;
                }
            }
        });
        mLl_building.setOnClickListener(this);
        mLl_unit.setOnClickListener(this);
        mLl_number.setOnClickListener(this);
        mLl_door.setOnClickListener(this);
        mLl_wall_door.setOnClickListener(this);
        // The building row is hidden, so outdoor addresses are built from the unit and number
        // fields alone.
        mLl_building.setVisibility(View.GONE);
        mViewList.add(mEt_unit);
        mViewList.add(mEt_number);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_attribute;
    }

    @Override
    protected void initData() {
       mDeviceattributePresenter = new DeviceattributePresenter(this,this);
    }

    @Override
    protected void handleUiEventMessage(Message msg) {
        super.handleUiEventMessage(msg);
        switch (msg.what) {
            // Clears PingIp so the next address check in showSuccessDialog does not match an old
            // reply.
            case 0: // room conflict
                showDialog(getString(R.string.room_conflict), 2000);
                ManagerBusiness.PingIp = "";
                break;
            case 1: // set success
                showDialog(getString(R.string.set_success), true, 1000,new CustomDialog.DialogDismissCallback(){
                    @Override
                    public void dismissDeal(int dialog_id) {
                        // The room number is saved only after the success dialog closes. finishAll
                        // then closes the whole activity stack, not just this screen.
                        SettingBusiness.getInstance(DeviceAttributeActivity.this).setRoomNumber(mKeyType,mValueNum);
                        MyActivityManager.finishAll();
                    }
                });
                break;

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.ll_door:
                // The guard skips setDeviceAttr when this type is already chosen, because
                // setDeviceAttr would reset the fields to their defaults.
                if(selectIndex == 0)return;
                setDeviceAttr("OUTDOORSTATION");
                break;
            case R.id.ll_wall_door:
                if(selectIndex == 1)return;
                setDeviceAttr("WALLDOORSTATION");
                break;
            case R.id.ll_building:
                nCurrentSelect = 2;
                break;
            case R.id.ll_unit:
                nCurrentSelect = 3;
                break;
            case R.id.ll_number:
                nCurrentSelect = 4;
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
                confirm();
                break;
            case R.id.btn_return:
               confirm();
                break;
            default:
                break;
        }
    }

    /**
     * Appends one digit to the field chosen by inputInext. When the unit field reaches three
     * digits, focus moves to the number field, which sets inputInext to 2 so later digits go
     * there.
     */
    protected void addToTextview(String string) {
        if(inputInext == 0){
            mEt_build.append(string);
        }else if(inputInext == 1){
            mEt_unit.append(string);
            if(mEt_unit.length() == 3)mEt_number.requestFocus();
        }else mEt_number.append(string);
    }

    /**
     * Removes the last character of the field chosen by inputInext. An empty field is left as it
     * is.
     */
    protected void subInTextView() {
        if(inputInext == 0){
            String text = mEt_build.getText().toString();
            if (text.length() > 0) {
                String substring = text.substring(0, text.length() - 1);
                mEt_build.setText(substring);
            }
        }
        else if(inputInext == 1){
            String text = mEt_unit.getText().toString();
            if (text.length() > 0) {
                String substring = text.substring(0, text.length() - 1);
                mEt_unit.setText(substring);
            }
        }
        else{
            String text = mEt_number.getText().toString();
            if (text.length() > 0) {
                String substring = text.substring(0, text.length() - 1);
                mEt_number.setText(substring);
            }
        }
    }
    /**
     * Checks the entered number and builds mValueNum. If the address equals the stored
     * "doorNumber", the screen closes without sending anything. If the stored "doortype" differs
     * from mKeyType, both relay numbers are reset to "0" before the presenter is called.
     */
    private void confirm() {
        if(nCurrentSelect == 0){
            mEt_build.setText("1");
            mEt_unit.setText("1");
            mEt_number.setText("1");
        }else if(nCurrentSelect == 1){
            mEt_number.setText("1");
        }else {
            mNumbers = mEt_number.getText().toString();
            if (mKeyType.equals("OUTDOORSTATION")) {
                // An outdoor number must be 1 to 16. An empty field is caught by the equals check
                // before parseInt runs. Error code "2" shows num_error.
                if (mNumbers.equals("") || Integer.parseInt(mNumbers) == 0 || Integer.parseInt(mNumbers) > 16) {
                    showErrorDialog("2");
                } else {
                    String units = mEt_unit.getText().toString();
                    // An empty unit counts as 0, giving an address such as "0-0-5".
                    if(units.equals(""))units="0";
                    // The unit is split into its tens and its ones. Unit 12 with number 5 gives
                    // "1-2-5". Unit 123 gives "12-3-5".
                    mValueNum =Integer.parseInt(units)/10 + "-" +Integer.parseInt(units)%10 + "-"+mNumbers;
                    if (SharedPreferencesTool.getString("doorNumber", "").equals(mValueNum)) {
                        finish();
                    } else {
                        if(!(SharedPreferencesTool.getString("doortype", "").equals(mKeyType))){
                            SettingBusiness.getInstance(this).setSettingItem("RELAY_1_NUMBER", "0");
                            SettingBusiness.getInstance(this).setSettingItem("RELAY_2_NUMBER", "0");
                        }
                        mDeviceattributePresenter.setDeviceType("OUTDOORSTATION", mValueNum);
                    }
                }
            } else {
                // A wall station only needs a non-zero number. Error code "3" shows out_num_error.
                if (mNumbers.equals("") || Integer.parseInt(mNumbers) == 0) {
                    showErrorDialog("3");
                } else {
                    mValueNum = mNumbers;
                    if (SharedPreferencesTool.getString("doorNumber", "").equals(mValueNum)) {
                        finish();
                    } else {
                        if(!(SharedPreferencesTool.getString("doortype", "").equals(mKeyType))){
                            SettingBusiness.getInstance(this).setSettingItem("RELAY_1_NUMBER", "0");
                            SettingBusiness.getInstance(this).setSettingItem("RELAY_2_NUMBER", "0");
                        }
                        mDeviceattributePresenter.setDeviceType("WALLDOORSTATION", mValueNum);
                    }

                }
            }
        }
    }


    @Override
    public void showAttr(String roomNum, String keyType) {
        if (keyType.equals("WALLDOORSTATION")) {
            setDeviceAttr("WALLDOORSTATION");
            mEt_number.setText(roomNum);
            selectIndex = 1;
        } else {
            setDeviceAttr("OUTDOORSTATION");
            String[]room = roomNum.split("-");
            mEt_unit.setText(String.valueOf(Integer.parseInt(room[0]+room[1])));
            mEt_number.setText(String.valueOf(Integer.parseInt(room[2])));
            selectIndex = 0;
        }

    }

    @Override
    public void showErrorDialog(String errorStatus) {
        if (errorStatus.equals("0")) {
            showDialog(getResources().getString(R.string.build_error), 2000);
        } else if (errorStatus.equals("1")) {
            showDialog(getResources().getString(R.string.unit_error), 2000);
        }else if (errorStatus.equals("2")) {
            showDialog(getResources().getString(R.string.num_error), 2000);
        } else if (errorStatus.equals("3")) {
            showDialog(getResources().getString(R.string.out_num_error), 2000);
        }  else if (errorStatus.equals("4")) {
            showDialog(getResources().getString(R.string.set_failed), 2000);
        } else if (errorStatus.equals("5")) {
            showDialog(getResources().getString(R.string.build_error), 2000);
        } else if (errorStatus.equals("6")) {
            showDialog(getResources().getString(R.string.build_unit_null), 2000);
        }
    }

    @Override
    public void showSuccessDialog(String successStatus) {
        if (successStatus.equals("0")) {
            showDialog(getResources().getString(R.string.setting_wait), true, 2000, new CustomDialog.DialogDismissCallback() {
                @Override
                public void dismissDeal(int id) {
                    if (mKeyType == "OUTDOORSTATION" &&
                            ManagerBusiness.PingIp.equals(ConvertIP.change_IDToIP(GVS_Protocol.strToAddr(GVS_Protocol.DEV_DOORSTATION, mValueNum)))&&NetworkManage.getInstance().getNetworkStat()!=0) {
                        ShowdialogLater();
                    }else if(mKeyType == "WALLDOORSTATION"&&
                            ManagerBusiness.PingIp.equals(ConvertIP.change_IDToIP(GVS_Protocol.strToAddr(GVS_Protocol.DEV_PERIMETERGATE, mValueNum)))&&NetworkManage.getInstance().getNetworkStat()!=0){
                        ShowdialogLater();
                    } else {
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(1);
                            }
                        }, 80);

                    }
                }
            });
        } else if (successStatus.equals("1")) {
            showDialog(getResources().getString(R.string.unit_error), 2000);
        }else if (successStatus.equals("2")) {
            showDialog(getResources().getString(R.string.num_error), 2000);
        }
    }

    /**
     * Posts message 0 (room conflict) after 80 ms. The timer thread hands the send to the UI
     * thread through runOnUiThread.
     */
    private void  ShowdialogLater(){
        Timer timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                DeviceAttributeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        }, 80);
    }


    /**
     * Updates the radio circles and the visibility of the unit row for the chosen type. It also
     * resets the fields to defaults: building 0, unit 1 and number 1 for an outdoor station, or
     * number 1 for a wall station. selectIndex is updated so the row-click guard in onClick works.
     */
    private void setDeviceAttr(String keyType) {
        mKeyType = keyType;
       if (keyType.equals("OUTDOORSTATION")) {
        mCircle_door.setSelected(true);
        mCircle_wall_door.setSelected(false);
        mLl_unit.setVisibility(View.VISIBLE);
        mEt_build.setText("0");
        mEt_unit.setText("1");
        mEt_number.setText("1");
        selectIndex = 0;
       }
       else{
           mCircle_door.setSelected(false);
           mCircle_wall_door.setSelected(true);
           mLl_unit.setVisibility(View.GONE);
           mEt_number.setText("1");
           selectIndex = 1;
       }
       mKeyType = keyType;
    }
}
