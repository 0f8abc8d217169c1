/*
 * Toggles the tamper alarm, storing the index under the preference key "tamperswich" through
 * SharedPreferencesTool. Whenever the stored value is 0, SecurityAlarmBusiness.clearAlarm is also
 * called. setItemDate uses the given position, while confirmSkip uses mCurrentSelect after the
 * base class's confirm handling.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;
import com.rensanex.h.os06.business.security_alarm.SecurityAlarmBusiness;

/**
 * description：防拆报警开关
 */
public class TamperPoliceSwichActivity extends SetSwitchBaseActivity {

    @Override
    protected void initView(){
        super.initView();
        initBaseData("tamperswich");
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.tamper_swich);
    }

    @Override
    protected void setItemDate(int position) {
        SharedPreferencesTool.putString("tamperswich",position+"");
        // Only position 0 clears the alarm; enabling the switch leaves the alarm state untouched.
        if (position == 0){
            SecurityAlarmBusiness.getInstance().clearAlarm();
        }
    }

    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);
        SharedPreferencesTool.putString("tamperswich",mCurrentSelect+"");
        // Same rule as setItemDate, applied to mCurrentSelect after the base class has updated it.
        if (mCurrentSelect == 0){
            SecurityAlarmBusiness.getInstance().clearAlarm();
        }
    }


}
