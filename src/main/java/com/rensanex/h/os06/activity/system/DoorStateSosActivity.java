/*
 * Offers an on/off choice for the door-state alarm, stored under "doorstateswich". Position 0
 * means off: reporting is stopped and the alarm suspended. Any other position starts reporting and
 * restores the alarm. setItemDate applies the position it is given, and confirmSkip applies
 * mCurrentSelect after the base handling.
 */
package com.rensanex.h.os06.activity.system;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;
import com.rensanex.h.os06.business.doorstate.DoorStateBusiness;
import com.rensanex.h.os06.business.setting.SettingBusiness;

/**
 * 门锁告警设置页
 */
public class DoorStateSosActivity extends SetSwitchBaseActivity {


    @Override
    protected void initView() {
        super.initView();
        // Passes the settings key to the base class, which uses it for the initial selection.
        initBaseData("doorstateswich");
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.door_state_sos_switch);
    }

    @Override
    protected void setItemDate(int position) {
        SettingBusiness.getInstance(this).setSettingItem("doorstateswich", position + "");

        // Only 0 counts as off; every non-zero position takes the enabling branch.
        if (position==0){
            DoorStateBusiness.getInstance().stopReportAlarm();
            DoorStateBusiness.getInstance().suspendAlarm();
        }else{
            DoorStateBusiness.getInstance().startReportAlarm();
            DoorStateBusiness.getInstance().restoreAlarm();
        }
    }

    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);
        SettingBusiness.getInstance(this).setSettingItem("doorstateswich", mCurrentSelect + "");

        if (mCurrentSelect==0){
            DoorStateBusiness.getInstance().stopReportAlarm();
            DoorStateBusiness.getInstance().suspendAlarm();
        }else{
            DoorStateBusiness.getInstance().startReportAlarm();
            DoorStateBusiness.getInstance().restoreAlarm();
        }
    }

}
