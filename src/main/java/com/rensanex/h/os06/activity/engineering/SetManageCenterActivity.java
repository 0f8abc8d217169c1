/*
 * Keypad screen that reads a room number, turns it into a dash-separated register name and saves
 * it as the MANAGERCENTER setting. initData reads several digit-count preferences and remaps them
 * to the values that checkValideRoom branches on. Digit keys append to the single input field,
 * capped by door type, and OK runs checkValideRoom. That check builds the name, converts it to an
 * address with GVS_Protocol and accepts it only if ConvertIP finds a multicast IP for it. After a
 * successful save, dismissing the dialog finishes every activity; the text "0000" bypasses the
 * check and stores a fixed GUARDUNIT value.
 */
package com.rensanex.h.os06.activity.engineering;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.viewutils.CustomDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置管理中心
 */

public class SetManageCenterActivity extends BaseActivity {
    /**
     * The only input field; the digit keys append to it, delete removes its last character and
     * clean empties it.
     */
    private EditText mEt_room_num;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setmanagecenter;
    }

    @Override
    protected void initView() {
        super.initView();
        Button btn_return = findViewById(R.id.btn_return);
        Button btn_ok = findViewById(R.id.btn_ok);
        Button btn_clean = findViewById(R.id.btn_clean);
        Button btn_del = findViewById(R.id.btn_delete);
        mEt_room_num = findViewById(R.id.tv_room_number_input);
        btn_return.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_clean.setOnClickListener(this);
        btn_del.setOnClickListener(this);
        // The digit keys use this activity as their listener, so every press goes through onClick.
        initKeyCode();
    }

    /**
     * 初始化数字键盘输入监听
     */
    private void initKeyCode() {
        //拨号
        Button btn_1 = findViewById(R.id.btn_1);
        Button btn_2 = findViewById(R.id.btn_2);
        Button btn_3 = findViewById(R.id.btn_3);
        Button btn_4 = findViewById(R.id.btn_4);
        Button btn_5 = findViewById(R.id.btn_5);
        Button btn_6 = findViewById(R.id.btn_6);
        Button btn_7 = findViewById(R.id.btn_7);
        Button btn_8 = findViewById(R.id.btn_8);
        Button btn_9 = findViewById(R.id.btn_9);
        Button btn_0 = findViewById(R.id.btn_0);

        btn_0.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_6.setOnClickListener(this);
        btn_7.setOnClickListener(this);
        btn_8.setOnClickListener(this);
        btn_9.setOnClickListener(this);
    }

    /**
     * After initData, a stored "0", "1" or "2" becomes "1", "2" or "3"; any other stored value is
     * kept unchanged and matches no branch in checkValideRoom.
     */
    private String mUnitCallNum;
    /**
     * A stored "0", "1" or "2" becomes "2", "3" or "4"; checkValideRoom handles only "3" and "4",
     * so "2" always leads to the room error.
     */
    private String mIndoorCallNum;
    /**
     * A stored "0" becomes "3" and "1" becomes "4"; other values are kept as read.
     */
    private String mIndoorCallNumOutdoor;
    private String mDeviceType;
    @Override
    protected void initData() {
        // With nothing stored, the default "1" is remapped to "2".
        mUnitCallNum = SharedPreferencesTool.getString("unitCallNumber","1");
        if (mUnitCallNum.equals("0"))
            mUnitCallNum = "1";
        else if (mUnitCallNum.equals("1"))
            mUnitCallNum = "2";
        else if (mUnitCallNum.equals("2"))
            mUnitCallNum = "3";

        // This field reads the key with the "_out" suffix, while the field for the outdoor setting
        // reads the key without it; the default "1" becomes "3".
        mIndoorCallNum = SharedPreferencesTool.getString("indoorunitcallnumber_out","1");

        if (mIndoorCallNum.equals("0"))
            mIndoorCallNum = "2";
        else if (mIndoorCallNum.equals("1"))
            mIndoorCallNum = "3";
        else if (mIndoorCallNum.equals("2"))
            mIndoorCallNum = "4";

        mIndoorCallNumOutdoor = SharedPreferencesTool.getString("indoorunitcallnumber","1");
        if (mIndoorCallNumOutdoor.equals("0"))
            mIndoorCallNumOutdoor = "3";
        else if (mIndoorCallNumOutdoor.equals("1"))
            mIndoorCallNumOutdoor = "4";
        // The empty default keeps equals from seeing null; any value other than OUTDOORSTATION
        // takes the non-outdoor path in both inputToTextView and checkValideRoom.
        mDeviceType = SharedPreferencesTool.getString("doortype", "");
    }

    @Override
    public void onClick(View v) {
        MyActivityManager.setLeftTime(30);
        switch (v.getId()) {
            case R.id.btn_return:
                MediaBusiness.playKeySound(15);
                this.finish();
                break;
            case R.id.btn_ok:
                MediaBusiness.playKeySound(15);
                // An empty field makes OK do nothing beyond the key sound.
                if (mEt_room_num.getText() == null || mEt_room_num.getText().length() <= 0)
                    break;
                // This is an exact text match, so "0" or "000" go through checkValideRoom instead,
                // which returns "00-0-0000" for any all-zero input.
                if (mEt_room_num.getText().toString().equals("0000")) {
                    //特殊处理非法房间号
                    SettingBusiness.getInstance(MyApp.getContext()).setSettingItem("MANAGERCENTER", "GUARDUNIT:0-0-0");
                    showDialog(getResources().getString(R.string.set_success), 2000, new CustomDialog.DialogDismissCallback() {
                        @Override
                        public void dismissDeal(int reStartType) {
                            MyActivityManager.finishAll();
                        }
                    });
                } else {
                    // Null comes only from paths in checkValideRoom that have already shown the
                    // error dialog and cleared the field.
                    String room = checkValideRoom();
                    if (room == null) {
                        showDialog(getResources().getString(R.string.room_num_error), 2000);
                        mEt_room_num.setText("");
                    } else {
                        // The saved value is the register name itself, such as "00-1-0203".
                        SettingBusiness.getInstance(MyApp.getContext()).setSettingItem("MANAGERCENTER", room);
                        showDialog(getResources().getString(R.string.set_success), 2000, new CustomDialog.DialogDismissCallback() {
                            @Override
                            public void dismissDeal(int reStartType) {
                                MyActivityManager.finishAll();
                            }
                        });
                    }
                }
                break;
            case R.id.btn_clean:
                MediaBusiness.playKeySound(15);
                mEt_room_num.setText("");
                break;
            case R.id.btn_1:
                MediaBusiness.playKeySound(0);
                inputToTextView("1");
                break;
            case R.id.btn_2:
                MediaBusiness.playKeySound(1);
                inputToTextView("2");
                break;
            case R.id.btn_3:
                MediaBusiness.playKeySound(2);
                inputToTextView("3");
                break;
            case R.id.btn_4:
                MediaBusiness.playKeySound(3);
                inputToTextView("4");
                break;
            case R.id.btn_5:
                MediaBusiness.playKeySound(4);
                inputToTextView("5");
                break;
            case R.id.btn_6:
                MediaBusiness.playKeySound(5);
                inputToTextView("6");
                break;
            case R.id.btn_7:
                MediaBusiness.playKeySound(6);
                inputToTextView("7");
                break;
            case R.id.btn_8:
                MediaBusiness.playKeySound(7);
                inputToTextView("8");
                break;
            case R.id.btn_9:
                MediaBusiness.playKeySound(8);
                inputToTextView("9");
                break;
            case R.id.btn_0:
                // The 0 key and the control keys share sound index 15, while keys 1 to 9 use
                // indices 0 to 8.
                MediaBusiness.playKeySound(15);
                inputToTextView("0");
                break;
            case R.id.btn_delete:
                MediaBusiness.playKeySound(15);
                // Delete on an empty field closes the screen instead of editing.
                if (mEt_room_num.length() > 0) {
                    deleteInput(mEt_room_num);
                } else {

                    finish();
                }
                break;
        }
    }

    /**
     * Outdoor stations accept at most 4 digits and all other types at most 7, which is the longest
     * length checkValideRoom converts; presses past the cap are ignored.
     */
    protected void inputToTextView(String num) {
        if (mDeviceType.equals("OUTDOORSTATION")){
            if (mEt_room_num.length() < 4) {
                mEt_room_num.append(num);
            }
        }else {
            if (mEt_room_num.length() < 7) {
                mEt_room_num.append(num);
            }
        }

    }


    /**
     * Holds the name built by the latest checkValideRoom call; in the indoor branches it has a
     * two-digit, one-digit and four-digit field, such as "01-2-3456".
     */
    private String registerName;

    /**
     * 判定房间号的合法性
     */
    private String checkValideRoom() {
        String room = mEt_room_num.getText().toString();
        byte[] addr;
        // Only the outdoor branch uses this, taking its first two dash-separated parts; the
        // default is "0-1-1".
        String modeValue = SharedPreferencesTool.getString("doorNumber", "0-1-1");
        // Input made of zeros, such as "000", returns "00-0-0000" here without the address check;
        // at most 7 digits fit in an int.
        if (!StringUtil.isEmpty(room) && Integer.parseInt(room) == 0) {
            return "00-0-0000";
        }

        if (mDeviceType.equals("OUTDOORSTATION")) {
            // Outdoor rooms need 3 or 4 digits; for example, doorNumber "1-2-3" with room "101"
            // pads to "01" and "0101", giving "01-2-0101".
            if(room.length() < 3){
                showDialog(getResources().getString(R.string.room_num_error), 2000);
                mEt_room_num.setText("");
                return null;
            }
            String[] split = modeValue.split("-");
            if (split[0].length() == 1){
                split[0] = "0" + split[0];
            }
            if (room.length() == 3) {
                room = "0" + room;
            }
            registerName = split[0] + "-" + split[1] + "-"
                    + room;
            // The "-1" suffix is added only for address conversion; the name returned and saved
            // does not include it.
            addr = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, registerName + "-1");

        } else {
            LogUtil.i("hahahah","室内机拨号位数:"+ mIndoorCallNum + "--->单元位数:"  +mUnitCallNum);
            // Each branch handles one pairing of mIndoorCallNum and mUnitCallNum, and the room
            // length decides how the digits split into the three fields. Lengths 1 to 3 always
            // become "00-0-" plus the room padded to four digits, so "7" gives "00-0-0007".
            if (mIndoorCallNum.equals("3") && mUnitCallNum.equals("1")) {
                switch (room.length()) {
                    case 1:
                        registerName = "00-0-000" + room;
                        break;
                    case 2:
                        registerName = "00-0-00" + room;
                        break;
                    case 3:
                        registerName = "00-0-0" + room;
                        break;
                    case 4:
                        // The first digit goes to the middle field and the last three are padded
                        // to four: "1203" gives "00-1-0203".
                        registerName = "00-" + room.substring(0, 1) + "-0" + room.substring(1, 4);
                        break;
                }
            } else if (mIndoorCallNum.equals("4") && mUnitCallNum.equals("1")){
                switch (room.length()) {
                    case 1:
                        registerName = "00-0-000" + room;
                        break;
                    case 2:
                        registerName = "00-0-00" + room;
                        break;
                    case 3:
                        registerName = "00-0-0" + room;
                        break;
                    case 4:
                        // With four-digit rooms, a four-digit entry must start with 0: "0101"
                        // gives "00-0-0101", while "1101" is rejected.
                        if(room.startsWith("0")){
                            registerName = "00-0-" + room;
                        }else{
                            showDialog(getResources().getString(R.string.room_num_error), 2000);
                            mEt_room_num.setText("");
                            return null;
                        }
                        break;
                    case 5:
                        // Leading zeros are measured by parsing and reprinting: "12345" gives
                        // "00-1-2345", "00123" reprints as "123" and gives "00-0-0123", and
                        // "01234" reprints as four digits and is rejected.
                        String s = "" + Integer.parseInt(room);
                        int length = s.length();
                        if (length == 5) {
                            registerName = "00-" + room.substring(0, 1) + "-" + room.substring(1, 5);
                        }else if (length <= 3) {
                            registerName = "00-0-" + room.substring(1, 5);
                        }else{
                            showDialog(getResources().getString(R.string.room_num_error), 2000);
                            mEt_room_num.setText("");
                            return null;
                        }
                        break;
                }
            } else if (mIndoorCallNum.equals("3") && mUnitCallNum.equals("2")){
                switch (room.length()) {
                    case 1:
                        registerName = "00-0-000" + room;
                        break;
                    case 2:
                        registerName = "00-0-00" + room;
                        break;
                    case 3:
                        registerName = "00-0-0" + room;
                        break;
                    case 4:
                        registerName = "00-" + room.substring(0, 1) + "-0" + room.substring(1, 4);
                        break;
                    case 5:
                        // A five-digit room fills all three fields: "12345" gives "01-2-0345".
                        registerName = "0"+room.substring(0, 1) + "-" + room.substring(1, 2) + "-0" + room.substring(2, 5);
                        break;
                }
            } else if (mIndoorCallNum.equals("4") && mUnitCallNum.equals("2")){
                switch (room.length()) {
                    case 1:
                        registerName = "00-0-000" + room;
                        break;
                    case 2:
                        registerName = "00-0-00" + room;
                        break;
                    case 3:
                        registerName = "00-0-0" + room;
                        break;
                    case 4:
                        if(room.startsWith("0")){
                            registerName = "00-0-" + room;
                        }else{
                            showDialog(getResources().getString(R.string.room_num_error), 2000);
                            mEt_room_num.setText("");
                            return null;
                        }
                        break;
                    case 5:
                        String s = "" + Integer.parseInt(room);
                        int length = s.length();
                        if (length == 5) {
                            registerName = "00-" + room.substring(0, 1) + "-" + room.substring(1, 5);
                        }else if (length <= 3) {
                            registerName = "00-0-" + room.substring(1, 5);
                        }else{
                            showDialog(getResources().getString(R.string.room_num_error), 2000);
                            mEt_room_num.setText("");
                            return null;
                        }
                        break;
                    case 6:
                        // "123456" gives "01-2-3456", "012345" reprints as five digits and gives
                        // "00-1-2345", "000123" gives "00-0-0123", and "001234" is rejected.
                        String f = "" + Integer.parseInt(room);
                        int length1 = f.length();
                        if (length1 >= 5) {
                            registerName = "0" + room.substring(0, 1) + "-" + room.substring(1, 2) + "-" + room.substring(2, 6);
                        }else if (length1 <= 3) {
                            registerName = "00-0-" + room.substring(2, 6);
                        }else{
                            showDialog(getResources().getString(R.string.room_num_error), 2000);
                            mEt_room_num.setText("");
                            return null;
                        }
                        break;
                }
            } else if (mIndoorCallNum.equals("3") && mUnitCallNum.equals("3")){
                switch (room.length()) {
                    case 1:
                        registerName = "00-0-000" + room;
                        break;
                    case 2:
                        registerName = "00-0-00" + room;
                        break;
                    case 3:
                        registerName = "00-0-0" + room;
                        break;
                    case 4:
                        registerName = "00-" + room.substring(0, 1) + "-0" + room.substring(1, 4);
                        break;
                    case 5:
                        registerName = "0"+room.substring(0, 1) + "-" + room.substring(1, 2) + "-0" + room.substring(2, 5);
                        break;
                    case 6:
                        // Six digits split two, one and three, with the last part padded: "123456"
                        // gives "12-3-0456".
                        registerName = room.substring(0, 2) + "-" + room.substring(2, 3) + "-0" + room.substring(3, 6);
                        break;
                }
            } else if (mIndoorCallNum.equals("4") && mUnitCallNum.equals("3")){
                switch (room.length()) {
                    case 1:
                        registerName = "00-0-000" + room;
                        break;
                    case 2:
                        registerName = "00-0-00" + room;
                        break;
                    case 3:
                        registerName = "00-0-0" + room;
                        break;
                    case 4:
                        if(room.startsWith("0")){
                            registerName = "00-0-" + room;
                        }else{
                            showDialog(getResources().getString(R.string.room_num_error), 2000);
                            mEt_room_num.setText("");
                            return null;
                        }
                        break;
                    case 5:
                        String s =""+ Integer.parseInt(room);
                        int length = s.length();
                        // The same five-digit rule applies as in the other four-digit branches.
                        if (length == 5) {
                            registerName = "00-" + room.substring(0, 1) + "-" + room.substring(1, 5);
                        }else if (length <= 3) {
                            registerName = "00-0-" + room.substring(1, 5);
                        }else{
                            showDialog(getResources().getString(R.string.room_num_error), 2000);
                            mEt_room_num.setText("");
                            return null;
                        }
                        break;
                    case 6:
                        String f = "" + Integer.parseInt(room);
                        int length1 = f.length();
                        if (length1 >= 5) {
                            registerName = "0" + room.substring(0, 1) + "-" + room.substring(1, 2) + "-" + room.substring(2, 6);
                        }else if (length1 <= 3) {
                            registerName = "00-0-" + room.substring(2, 6);
                        }else{
                            showDialog(getResources().getString(R.string.room_num_error), 2000);
                            mEt_room_num.setText("");
                            return null;
                        }
                        break;
                    case 7:
                        String f1 = "" + Integer.parseInt(room);
                        int length2 = f1.length();
                        // "1234567" gives "12-3-4567", "0012345" reprints as five digits and gives
                        // "00-1-2345", "0000123" gives "00-0-0123", and "0001234" is rejected.
                        if (length2 >= 5) {
                            registerName = room.substring(0, 2) + "-" + room.substring(2, 3) + "-" + room.substring(3, 7);
                        }else if (length2 <= 3) {
                            registerName = "00-0-" + room.substring(3, 7);
                        }else{
                            showDialog(getResources().getString(R.string.room_num_error), 2000);
                            mEt_room_num.setText("");
                            return null;
                        }
                        break;
                }
            } else {
                showDialog(getResources().getString(R.string.room_num_error), 2000);
                mEt_room_num.setText("");
                return null;
            }
            addr = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, registerName + "-1");
        }

        // The name is accepted only if ConvertIP returns a multicast IP for its address; otherwise
        // the error is shown and the field is cleared.
        if (ConvertIP.getMulticastIP(3, addr) == null) {
            showDialog(getResources().getString(R.string.room_num_error), 2000);
            mEt_room_num.setText("");
            return null;
        } else {
            return registerName;
        }
    }

    /**
     * 输入框删除一个字符
     *
     * @param edit 目标输入框
     */
    protected void deleteInput(EditText edit) {
        // The guard keeps delete from getting a start index of -1 when the field is empty.
        if (edit.length() > 0) {
            int end = edit.length();
            edit.getText().delete(end - 1, end);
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
}
