/*
 * Lets the user set two relay numbers, bounded by a maximum that depends on the stored door type,
 * and saves them as the RELAY_1_NUMBER and RELAY_2_NUMBER settings. initView picks the maximum,
 * adds the range to both hints and fills each field with its stored value. onClick on the confirm
 * button checks both fields in order and shows an error dialog for the first bad one. If both are
 * valid, it saves both and shows a success dialog whose dismissal closes the screen.
 */
package com.rensanex.h.os06.activity.engineering;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.viewutils.CustomDialog;

public class RelaySetActivity extends BaseActivity {

    private EditText etRelay1;
    private EditText etRelay2;
    /**
     * Upper bound for both relays, set only in initView: 16 for OUTDOORSTATION, 32 for
     * WALLDOORSTATION, otherwise left at 0, where only an empty field passes the check in onClick.
     */
    private int max;
    @Override
    protected void initView() {
        super.initView();
        etRelay1 = findViewById(R.id.et_relay1);
        etRelay2 = findViewById(R.id.et_relay2);
        // The empty default keeps the equals calls from seeing null; an empty or unknown type
        // matches neither branch.
        String deviceType = SharedPreferencesTool.getString("doortype","");
        // Both fields get their new hint from the first field's layout hint, so the two hints
        // always read the same.
        String hint1 = etRelay1.getHint().toString();
        if (deviceType.equals("OUTDOORSTATION")){
            max = 16;
            etRelay1.setHint(hint1 + "(1-16)");
            etRelay2.setHint(hint1 + "(1-16)");
        } else if (deviceType.equals("WALLDOORSTATION")){
            max = 32;
            etRelay1.setHint(hint1 + "(1-32)");
            etRelay2.setHint(hint1 + "(1-32)");
        }
        findViewById(R.id.btn_return).setOnClickListener(this);
        String relay1 = SettingBusiness.getInstance(this).readSettingItem("RELAY_1_NUMBER");
        String relay2 = SettingBusiness.getInstance(this).readSettingItem("RELAY_2_NUMBER");
        // A stored "0" stands for an empty field, so the field is left blank instead of showing 0;
        // putting the literal first means a null value is not compared through a null reference.
        if (!"0".equals(relay1)){
            etRelay1.setText(relay1);
        }
        if (!"0".equals(relay2)){
            etRelay2.setText(relay2);
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_return){//确定
            String s1 = etRelay1.getText().toString().trim();
            String s2 = etRelay2.getText().toString().trim();
            String num1 = s1;
            String num2 = s2;
            // An empty field becomes "0" and is accepted, but a typed zero is flagged and
            // rejected: "" gives num1 "0" with zaro1 false, while "0" or "00" parse to 0 and set
            // zaro1 true.
            boolean zaro1 = false;
            if (TextUtils.isEmpty(s1)){
                num1 = "0";
            }else {
                if (Integer.parseInt(etRelay1.getText().toString().trim()) == 0){
                    zaro1 = true;
                }else {
                    zaro1 = false;
                }
            }
            boolean zaro2 = false;
            if (TextUtils.isEmpty(s2)){
                num2 = "0";
            }else {
                if (Integer.parseInt(etRelay2.getText().toString().trim()) == 0){
                    zaro2 = true;
                }else {
                    zaro2 = false;
                }
            }

            // With max 16, "17" or a typed "0" shows the range error "(1-16)" and "16" passes;
            // only the first failing field raises a dialog, and nothing is saved.
            if(Integer.parseInt(num1) > max || Integer.parseInt(num1) < 0 || zaro1 == true){
                showDialog2(getResources().getString(R.string.relay_num_over) + "(1-" + max + ")",2000,new CustomDialog.DialogDismissCallback(){
                    @Override
                    public void dismissDeal(int reStartType) {
                    }
                });
            }else if(Integer.parseInt(num2) > max || Integer.parseInt(num2) < 0 || zaro2 == true) {
                showDialog2(getResources().getString(R.string.relay_num_over) + "(1-" + max + ")",2000,new CustomDialog.DialogDismissCallback(){
                    @Override
                    public void dismissDeal(int reStartType) {
                    }
                });
            }else {
                // Both values are written only when both pass, so an empty field is stored as "0",
                // which initView later shows as blank.
                SettingBusiness.getInstance(this).setSettingItem("RELAY_1_NUMBER",num1);
                SettingBusiness.getInstance(this).setSettingItem("RELAY_2_NUMBER",num2);
                showDialog2(getResources().getString(R.string.set_success), 1000, new CustomDialog.DialogDismissCallback() {
                    @Override
                    public void dismissDeal(int reStartType) {
                        // The screen closes only after the success dialog is dismissed, not when
                        // the values are saved.
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_relay_set;
    }

}
