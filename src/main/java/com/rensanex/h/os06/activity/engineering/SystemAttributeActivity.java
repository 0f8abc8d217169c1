/*
 * Offers a menu of system-attribute screens that depends on the device type. getListString reads
 * "doortype" and picks one of two string arrays, and confirmSkip maps the tapped position to an
 * activity using the same type test. For OUTDOORSTATION, positions 0..2 open the call-count,
 * door-alarm and digital-talk screens; for other types, positions 0..5 open six screens. Each
 * switch must list its cases in the same order as the entries of its array, or taps open the wrong
 * screen.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.activity.system.DoorStateSosActivity;
import com.rensanex.h.os06.base.SetBaseActivity;
import com.rensanex.h.os06.business.setting.SettingBusiness;

/**
 * description：系统属性
 */
public class SystemAttributeActivity extends SetBaseActivity{
    
    /**
     * Set only in getListString, so that method must run before confirmSkip reads it.
     */
    private String mType;//设备类型

    @Override
    protected String[] getListString() {
        mType = SettingBusiness.getInstance(this).readSettingItem("doortype");
        // The match is exact and case-sensitive; any other stored value, such as "outdoorstation",
        // gets the second array.
        if (mType.equals("OUTDOORSTATION"))
            return getResources().getStringArray(R.array.sos_set_outdoor);
        else
            return getResources().getStringArray(R.array.sos_set_outdoor2);
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.system_device);
    }

    @Override
    protected void confirmSkip(int position) {
        if (mType.equals("OUTDOORSTATION")){
            // Outdoor-station layout: positions outside 0..2 do nothing.
            switch (position){
                case 0:
                    //呼叫最大次数
                    startActivity(CallMaxNumActivity.class);
                    break;
                case 1:
                    //门磁报警模式
                    startActivity(DoorStateSosActivity.class);
                    break;
                case 2:
                    //数字对讲开关
                    startActivity(DigitalTalkSwichActivity.class);
                    break;
            }
        }else{
            // Other device types: positions 0..5 map to the six screens below, and any other
            // position does nothing.
            switch (position){
                case 0:
                    //呼叫单元号
                    startActivity(CallUnitNumActivity.class);
                    break;
                case 1:
                    //呼叫最大次数
                    startActivity(CallMaxNumActivity.class);
                    break;
                case 2:
                    //门磁报警模式
                    startActivity(DoorStateSosActivity.class);
                    break;
                case 3:
                    //防拆报警
                    startActivity(TamperPoliceSwichActivity.class);
                    break;
                case 4:
                    //自动推送
                    startActivity(AutoPushActivity.class);
                    break;
                case 5:
                    //数字对讲开关
                    startActivity(DigitalTalkSwichActivity.class);
                    break;
            }
        }
    }
}
