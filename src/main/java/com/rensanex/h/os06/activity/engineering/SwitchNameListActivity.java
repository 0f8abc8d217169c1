/*
 * Stores whether the name list is shown as the selected index under "swichnamelist" through the
 * app's SettingBusiness. setItemDate writes the given position, and confirmSkip writes
 * mCurrentSelect after the base class's confirm handling.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

/**
 * description：是否显示名单列表开关
 */

public class SwitchNameListActivity extends SetSwitchBaseActivity {
    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.name_list_switch);
    }

    @Override
    protected void initView() {
        super.initView();
        initBaseData("swichnamelist");
    }

    @Override
    protected void setItemDate(int position) {
        MyApp.getSettingBusiness().setSettingItem("swichnamelist",position+"");
    }

    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);
        // Persists mCurrentSelect as it stands after super.confirmSkip.
        MyApp.getSettingBusiness().setSettingItem("swichnamelist",mCurrentSelect+"");
    }
}
