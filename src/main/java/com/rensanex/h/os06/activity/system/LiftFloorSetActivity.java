/*
 * Shows the saved lift floor and lets the user enter a new one. On confirm, the text is checked
 * for a lone sign, parsed, and accepted only in the range −8 to 64 excluding 0. A valid entry is
 * stored as entered under "doorfloor" in SharedPreferences, and every outcome is reported with a
 * 2-second dialog. Back just closes the page.
 */
package com.rensanex.h.os06.activity.system;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;

/**
 * 梯抗楼层设置页
 */
public class LiftFloorSetActivity extends BaseActivity{


    private EditText mNewFloor;
    private LinearLayout mBack;
    private LinearLayout mOkButton;
    /**
     * Records whether the last confirm stored a floor; every branch of the confirm handler sets
     * it.
     */
    private boolean isSuccess = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lift_floor;
    }

    @Override
    protected void initView() {
        TextView tv_old_floor = findViewById(R.id.tv_old_floor);
        mNewFloor = findViewById(R.id.et_new_lift_floor);

        View view = findViewById(R.id.layout_floor_num);
        // Back and confirm are looked up inside the included layout_floor_num view, not in the
        // activity root.
        mBack = view.findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mOkButton = view.findViewById(R.id.confirm);
        mOkButton.setOnClickListener(this);

        // Falls back to floor 3 when nothing is saved; a saved "+5" parses to 5 because
        // Integer.parseInt accepts a leading sign.
        int doorfloor = Integer.parseInt(SharedPreferencesTool.getString("doorfloor", "3"));
        tv_old_floor.setText(getResources().getString(R.string.old_door_floor_set)+doorfloor);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.confirm:
                //楼层设置范围限制，只输入正负号时视为未输入
                if (mNewFloor.length()>0){
                    String newfloor = mNewFloor.getText().toString();
                    // A lone "+" or "−" is treated the same as empty input, and the field is not
                    // cleared.
                    if (newfloor.startsWith("+")||newfloor.startsWith("-")){
                        if (newfloor.length()==1){
                            isSuccess=false;
                            showDialog(getResources().getString(R.string.new_door_floor_null),2000);
                            return;
                        }
                    }
                    // Integer.parseInt accepts a leading sign, so "+12" gives 12 and "-3" gives
                    // −3.
                    int floor = Integer.parseInt(newfloor);
                    //取值范围-8~64，不含0
                    if (floor<65&&floor>-9){
                        if (floor!=0){
                            // Stores the raw text, so "+12" is saved with its sign; the parse in
                            // initView still reads it as 12.
                            SharedPreferencesTool.putString("doorfloor", mNewFloor.getText().toString());
                            showDialog(getResources().getString(R.string.set_success),2000);
                            isSuccess = true;
                        }else {
                            isSuccess=false;
                            mNewFloor.setText("");
                            showDialog(getResources().getString(R.string.over_num_floor),2000);
                        }
                    }else {
                        isSuccess=false;
                        mNewFloor.setText("");
                        showDialog(getResources().getString(R.string.over_num_floor),2000);
                    }
                }else {
                    isSuccess = false;
                    showDialog(getResources().getString(R.string.new_door_floor_null),2000);
                }
                break;
            case R.id.back:
                finish();
                break;

        }
    }
}
