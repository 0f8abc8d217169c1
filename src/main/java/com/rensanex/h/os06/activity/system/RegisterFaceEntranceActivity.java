/*
 * Provides a numeric keypad for entering a room number before face registration. initData turns
 * stored digit-count settings into digit counts and reads the device type. On OK, checkValideRoom
 * turns the input into a standard room string and checks that it resolves to a multicast IP. A
 * valid room starts FaceRegisterActivity with it as the "roomNumber" extra, and this screen then
 * closes.
 */
package com.rensanex.h.os06.activity.system;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.activity.FaceRegisterActivity;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.viewutils.CallUtils;

import org.greenrobot.eventbus.EventBus;

public class RegisterFaceEntranceActivity extends BaseActivity {
    private EditText mEt_room_num;//房号
    /**
     * Unit, indoor and outdoor digit counts as strings, mapped in initData from stored setting
     * indices. Only mIndoorCallNum feeds the room parsing; mUnitCallNum is logged.
     */
    private String mUnitCallNum;
    private String mIndoorCallNum;
    private String mIndoorCallNumOutdoor;
    private  String mDeviceType;
    /**
     * Standard room string built by checkValideRoom and passed on as the room number.
     */
    private  String registerName;


    @Override
    protected void initView() {
        super.initView();
        mEt_room_num = findViewById(R.id.tv_room_number_input);
    }

    @Override
    protected void initData() {
        //单元位数，室内机位数，门口机室内机位数
        mUnitCallNum = SharedPreferencesTool.getString("unitCallNumber", "1");
        if (mUnitCallNum.equals("0")) {
            mUnitCallNum = "1";
        } else if (mUnitCallNum.equals("1")) {
            mUnitCallNum = "2";
        } else if (mUnitCallNum.equals("2")) {
            mUnitCallNum = "3";
        }
        //门口机分机位数
        mIndoorCallNum = SharedPreferencesTool.getString("indoorunitcallnumber_out", "1");
        if (mIndoorCallNum.equals("0")) {
            mIndoorCallNum = "2";
        } else if (mIndoorCallNum.equals("1")) {
            mIndoorCallNum = "3";
        } else if (mIndoorCallNum.equals("2")) {
            mIndoorCallNum = "4";
        }

        // Index 0 or 1 maps to 3 or 4, so the default "1" becomes 4.
        mIndoorCallNumOutdoor = SharedPreferencesTool.getString("indoorunitcallnumber", "1");
        if (mIndoorCallNumOutdoor.equals("0")) {
            mIndoorCallNumOutdoor = "3";
        } else if (mIndoorCallNumOutdoor.equals("1")) {
            mIndoorCallNumOutdoor = "4";
        }



        mDeviceType = SharedPreferencesTool.getString("doortype","");

    }

    @Override
    public void onClick(View v) {
        // Every key press first sets the left time back to 30.
        MyActivityManager.setLeftTime(30);
        switch (v.getId()) {
            case R.id.btn_return:
                MediaBusiness.playKeySound(15);
                finish();
                break;
            case R.id.btn_dial_1:
                // Digits 1 to 9 play key sound digit minus one, while 0, delete, OK and return
                // play sound 15.
                MediaBusiness.playKeySound(0);
                inputToTextView("1");
                break;
            case R.id.btn_dial_2:
                MediaBusiness.playKeySound(1);
                inputToTextView("2");
                break;
            case R.id.btn_dial_3:
                MediaBusiness.playKeySound(2);
                inputToTextView("3");
                break;
            case R.id.btn_dial_4:
                MediaBusiness.playKeySound(3);
                inputToTextView("4");
                break;
            case R.id.btn_dial_5:
                MediaBusiness.playKeySound(4);
                inputToTextView("5");
                break;
            case R.id.btn_dial_6:
                MediaBusiness.playKeySound(5);
                inputToTextView("6");
                break;
            case R.id.btn_dial_7:
                MediaBusiness.playKeySound(6);
                inputToTextView("7");
                break;
            case R.id.btn_dial_8:
                MediaBusiness.playKeySound(7);
                inputToTextView("8");
                break;
            case R.id.btn_dial_9:
                MediaBusiness.playKeySound(8);
                inputToTextView("9");
                break;
            case R.id.btn_dial_0:
                MediaBusiness.playKeySound(15);
                inputToTextView("0");
                break;
            case R.id.btn_dial_del:
                MediaBusiness.playKeySound(15);
                if (mEt_room_num.length() > 0) {
                    deleteInput(mEt_room_num);
                }
                break;
            case R.id.btn_dial_ok:
                MediaBusiness.playKeySound(15);
                //1.检测房号以及单元户主长度
                if (mEt_room_num.getText() != null && mEt_room_num.getText().length() > 0) {
                    String roomInputNum = checkValideRoom();
                    // A null result means the check already showed an error dialog; the input is
                    // cleared for a new try.
                    if (roomInputNum == null) {
                        mEt_room_num.setText("");
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(MyApp.getAppContext(),FaceRegisterActivity.class);
                    intent.putExtra("roomNumber",roomInputNum);
                    startActivity(intent);
                    finish();

                }
                break;
        }


    }
    /**
    输入文字，门口机最多4位，室内机最多7位
     */
    protected void inputToTextView(String num) {
        if(mDeviceType.equals("OUTDOORSTATION")){
            if (mEt_room_num.length() < 4) {
                mEt_room_num.append(num);
            }
        }else{
            if (mEt_room_num.length() < 7) {
                mEt_room_num.append(num);
            }
        }

    }

    /**
     * 检测输入的房号，转换为 楼栋-单元-房号
     * @return 标准房号，无效时返回null
     */
    private String  checkValideRoom() {
        String outNum = mEt_room_num.getText().toString();
        String outPutNum = null;
        // Default device number used when none is saved: building 0, unit 1.
        String mDoorNumber = SharedPreferencesTool.getString("doorNumber", "0-1-1");
        //1.检测房号以及单元户主长度
        if(mDeviceType.equals("OUTDOORSTATION")){
            int roomNumber = 0;
            // On an outdoor station, empty input keeps room 0 and the accepted range is 0 to 1900.
            // Building and unit come from doorNumber, so "3-1-1" with input "102" gives
            // "03-1-0102".
            if(!StringUtil.isEmpty(outNum)){
                roomNumber=Integer.parseInt(outNum);//户号
                if(roomNumber<0||roomNumber>1900){
                    showDialog(getResources().getString(R.string.room_error), 2000);
                    return  null;
                }
            }
            String[] numberParts = mDoorNumber.split("-");
            registerName = String.format("%s-%s-%s",  String.format("%02d",Integer.parseInt(numberParts[0])),  numberParts[1], String.format("%04d", roomNumber));
        }else{//室内机
            // Indoor input ends with mIndoorCallNum room digits. Of the digits before them, the
            // last is the unit and the rest the building. For example, with 3 room digits, "12305"
            // gives room 305, unit 2 and building 1, so "1-2-305" before standardRoom.
            int outLengh=Integer.parseInt(mIndoorCallNum);
            int buildingNumber = 0;
            int unitNumber = 0;
            int roomNumber = 0;
            LogUtil.i("hahahah","室内机拨号位数:"+mIndoorCallNum+"--->单元位数:"+mUnitCallNum);
            // With room digits only, the range is 0 to 999 and building and unit stay 0; with a
            // prefix, the room must be 1 to 1900.
            if (outNum.length() <= outLengh) {//只输入了房号
                roomNumber = Integer.parseInt(outNum);//居民户号
                if (roomNumber < 0 || roomNumber > 999) {
                    showDialog(getResources().getString(R.string.room_num_error), 2000);
                    return null;
                }
            } else {
                String savaRoomNumber = outNum.substring(outNum.length() - outLengh);
                unitNumber = Integer.parseInt(outNum.substring(0, outNum.length() - outLengh))%10;//单元号
                buildingNumber = Integer.parseInt(outNum.substring(0, outNum.length() - outLengh))/10;//楼栋号
                roomNumber = Integer.parseInt(savaRoomNumber);//居民户号
                if (roomNumber < 1 || roomNumber > 1900) {
                    showDialog(getResources().getString(R.string.room_num_error), 2000);
                    return null;
                }
               }

            outPutNum = String.format("%d-%d-%d", buildingNumber, unitNumber, roomNumber);
            registerName = CallUtils.standardRoom(outPutNum, true);
        }

        // The final check for both device types: the room plus "-1" must map to a multicast IP of
        // type 3, otherwise it is rejected.
        if (ConvertIP.getMulticastIP(3, GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, registerName + "-1"))==null) {//IP不存在
            showDialog(getResources().getString(R.string.room_num_error), 2000);
            return null;
        }
        return  registerName;
    }


    /**
     * Removes the last character of the field; an empty field is left unchanged.
     */
    protected void deleteInput(EditText et) {
        if (et.length() > 0) {
            int index = et.length();
            et.getText().delete(index - 1, index);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_face_entrance;
    }
}
