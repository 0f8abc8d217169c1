/*
 * Stores whether the screen banner is shown as the selected index under "swichbanner" through the
 * app's SettingBusiness. setItemDate writes the given position, while confirmSkip writes
 * mCurrentSelect after the base class has handled the confirm.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

/**
 * description：切换是否显示屏幕Banner
 */

public class SwitchBannerActivity extends SetSwitchBaseActivity {

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.banner_switch);
    }

    @Override
    protected void initView() {
        super.initView();
        initBaseData("swichbanner");
    }

    @Override
    protected void setItemDate(int position) {
        MyApp.getSettingBusiness().setSettingItem("swichbanner",position+"");
    }

    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);
        // Stores mCurrentSelect as it stands after super.confirmSkip, not the position argument.
        MyApp.getSettingBusiness().setSettingItem("swichbanner",mCurrentSelect+"");
    }

}
