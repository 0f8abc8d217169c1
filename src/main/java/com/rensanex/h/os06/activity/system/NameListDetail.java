/*
 * Lets the user edit one stored name entry, its name and room, handed in as a serialized NameBean
 * inside the intent's "bundle" extra. initData fills the building part rno and the unit part uno,
 * either from the device's own doorNumber setting on an outdoor station or from the entry's
 * apartment number, and shows the name and unpadded room. On confirm, checkContent validates the
 * fields and builds the stored apartment string, and the bean is then updated by its id. The
 * outcome is shown in a timed dialog.
 */
package com.rensanex.h.os06.activity.system;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.system_config.data.NameBean;
import com.rensanex.h.os06.viewutils.CustomDialog;
import com.rensanex.www.systemservera.SystemConfigHelper;

public class NameListDetail extends BaseActivity {

    private EditText mEditTextName;
    private EditText mEditTextRoom;
    /**
     * Database id of the entry being edited, taken from the passed bean; the update on confirm
     * targets this id.
     */
    private long     nameId;
    private String   mName;
    private String   mRoom;
    /**
     * Apartment string written on update, in the form building+unit then dash then four-digit
     * room, for example "01"+"2"+"-"+"0005" gives "012-0005".
     */
    private String   mTotalRoom;
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.confirm:
                // Each branch calls checkContent again, and each call re-reads both fields and
                // rebuilds mTotalRoom. The codes are 0 for valid, -1 for empty name, -2 for empty
                // room and -3 for no unit or an unknown room.
                if(checkContent()==0){
                    NameBean nameBean = new NameBean();
                    nameBean.setApartMentNo(mTotalRoom);
                    nameBean.setUserName(mName);
                    // Only the apartment number and user name are set on the new bean before
                    // updating by id; a result above zero counts as success.
                    int result =nameBean.update(nameId);
                    if(result>0){
                        // On success the screen closes once the two-second dialog is dismissed; on
                        // failure it stays open for another try.
                        showDialog(getResources().getString(R.string.editNameSuccess), true,2000, new CustomDialog.DialogDismissCallback() {
                            @Override
                            public void dismissDeal(int param) {
                                finish();
                            }
                        });

                    }else{
                        showDialog(getResources().getString(R.string.editNameFail), true,2000,null);

                    }
                }else if(checkContent()==-3){
                    showDialog(getResources().getString(R.string.room_num_error), true,2000,null);
                }
                else if(checkContent()==-1){
                    showDialog(getResources().getString(R.string.nullNmae), true,2000,null);
                }else if(checkContent()==-2){
                    showDialog(getResources().getString(R.string.room_no_null), true,2000,null);
                }


            break;

        }
    }

    @Override
    protected void initView() {
        super.initView();
        mEditTextName = findViewById(R.id.name_tv);
        mEditTextRoom = findViewById(R.id.room_tv);

        mEditTextName.setOnClickListener(this);
        mEditTextRoom.setOnClickListener(this);

        mEditTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change to the name text sets the MyActivityManager left time back to 30.
                MyActivityManager.setLeftTime(30);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
    @Override
    protected void initData() {
        super.initData();
        String   mDeviceType = MyApp.getSettingBusiness().readSettingItem("doortype");
        // On an outdoor station, building and unit come from the device's doorNumber, split on
        // "-"; a one-character building gets a leading zero, so "3-1-…" gives rno "03" and uno
        // "1".
        if(mDeviceType.equals("OUTDOORSTATION")){//门口机
            String doorNumbers = SystemConfigHelper.getInstance(MyApp.getAppContext()).readSettingItem("doorNumber");
            String[] numberParts = doorNumbers.split("-");
            rno = numberParts[0];
            if (numberParts[0].length()<2){
                rno = "0"+rno;
            }
            uno = numberParts[1];
        }
        Intent intent = getIntent();
        Bundle bundle =intent.getBundleExtra("bundle");
       if(bundle!=null){
           NameBean nameBean = (NameBean) bundle.getSerializable("nameBean");
           if(nameBean!=null){
               // The stored apartment number splits into building+unit before the dash and room
               // after it, so "012-0005" gives "012" and "0005".
               String[] apartMentNo = nameBean.getApartMentNo().split("-");
               mRoom = apartMentNo[1];
               // This runs only when uno is still empty, that is when the outdoor branch did not
               // run. The first two characters become the building and the rest the unit, so "012"
               // gives rno "01" and uno "2".
               if (uno.length() == 0 && apartMentNo[0].length() > 2) {//非门口机沿用该条目的楼栋单元
                   rno = apartMentNo[0].substring(0, 2);
                   uno = apartMentNo[0].substring(2);
               }
               mName = nameBean.getUserName();
               nameId= nameBean.getId();
               mEditTextName.setText(mName);
               mEditTextName.setSelection(mName.length());
               // Parsing to int drops the zero padding for display, so "0005" is shown as "5".
               int number = Integer.parseInt(mRoom);
               String text= ""+number;
               mEditTextRoom.setText(text);
               mEditTextRoom.setSelection(text.length());
           }
       }
    }
    private int checkContent() {
        mName  = mEditTextName.getText().toString();
        mRoom  = mEditTextRoom.getText().toString();
        if(mName.length() == 0) {
            return -1;
        }
        if(mRoom.length() == 0) {
            return -2;
        }

        // An empty unit means neither initData branch supplied one, and it is reported with the
        // same -3 code as an invalid room.
        if (uno.length() == 0) {
            return -3;
        }
        if (rno.length() < 2) {
            rno = "0" + rno;
        }
        // The room is zero-padded to four digits, so "5" becomes "0005".
        mRoom = String.format("%04d", Integer.parseInt(mRoom));
        mTotalRoom = rno + "-" + uno + "-" + mRoom ;
        // Validation uses the dashed form with a "-1" suffix, for example "01-2-0005-1", but the
        // stored form drops the dash between building and unit, giving "012-0005".
        boolean isVaild  =checkRoomValide(mTotalRoom+"-1");
        mTotalRoom = rno + uno + "-" + mRoom ;
        if(!isVaild){
            return -3;
        }

        return 0;
    }

    private boolean checkRoomValide(String roomNumber){
        // A room counts as valid only when its indoor-phone address converts to an IP; a null
        // result means no such room.
        if(ConvertIP.change_IDToIP(GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE,roomNumber))==null){
            return  false;
        }else{
            return true;
        }

    }
    /**
     * Building and unit parts shared by initData and checkContent; both start empty, and
     * checkContent can left-pad rno in place.
     */
    private String rno = "";
    private String uno = "";
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume programmatically clicks the name field, which routes through onClick.
        mEditTextName.performClick();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.names_list_detail;
    }
}
