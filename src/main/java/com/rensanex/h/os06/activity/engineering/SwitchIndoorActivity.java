/*
 * Stores the indoor-call on/off choice as an index under "swichindoorcall" through the app's
 * SettingBusiness. setItemDate writes the given position, and confirmSkip writes mCurrentSelect
 * once the base class has handled the confirm.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

/**
 * description：室内呼叫开关
 */

public class SwitchIndoorActivity extends SetSwitchBaseActivity {

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.indoor_call);
    }

    @Override
    protected void initView() {
        super.initView();
        initBaseData("swichindoorcall");
    }

    @Override
    protected void setItemDate(int position) {
        MyApp.getSettingBusiness().setSettingItem("swichindoorcall",position+"");
    }
    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);
        // Writes whatever mCurrentSelect holds after super.confirmSkip has run.
        MyApp.getSettingBusiness().setSettingItem("swichindoorcall",mCurrentSelect+"");
    }
}
