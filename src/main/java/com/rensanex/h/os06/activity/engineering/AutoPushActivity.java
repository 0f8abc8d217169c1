/*
 * Switch screen for automatic push: the chosen list position is stored as a decimal string under
 * the autoPush preference, the same key passed to initBaseData, both on item selection and on
 * confirm.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

/**
 * 自动推送开关设置Activity
 */
public class AutoPushActivity extends SetSwitchBaseActivity {

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.auto_push_swich);
    }

    @Override
    protected void initView() {
        super.initView();
        initBaseData("autoPush");
    }

    @Override
    protected void setItemDate(int position) {
        super.setItemDate(position);

        // Saves immediately on every selection, so leaving without confirming still keeps the last
        // choice.
        SharedPreferencesTool.putString("autoPush", position + "");
    }

    @Override
    protected void confirmSkip(int currentClose) {
        super.confirmSkip(currentClose);
        SharedPreferencesTool.putString("autoPush", mCurrentSelect + "");
    }
}
