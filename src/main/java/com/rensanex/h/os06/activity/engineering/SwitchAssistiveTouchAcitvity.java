/*
 * Switches the floating touch ball on or off. The index is stored under "swichassistivetouch"
 * through the app's SettingBusiness. On confirmation, AssistiveTouchHelper hides the ball for
 * index 0 and shows it for any other index.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;
import com.rensanex.www.systemservera.AssistiveTouchHelper;

/**
 * description：悬浮球开关
 */

public class SwitchAssistiveTouchAcitvity extends SetSwitchBaseActivity {

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.assistivetouch_switch);
    }

    @Override
    protected void initView() {
        super.initView();
        initBaseData("swichassistivetouch");
    }

    @Override
    protected void setItemDate(int position) {
        // Only stores the value; the ball's visibility changes only in confirmSkip.
        MyApp.getSettingBusiness().setSettingItem("swichassistivetouch",position+"");
    }

    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);
        MyApp.getSettingBusiness().setSettingItem("swichassistivetouch",mCurrentSelect+"");
        // The setting is written first, then the visibility is applied, so 0 hides the ball and 1
        // or any other value shows it.
        if (mCurrentSelect == 0){
            AssistiveTouchHelper.getInstance().hideAssistiveTouch();
        }else{
            AssistiveTouchHelper.getInstance().showAssistiveTouch();
        }
    }

}
