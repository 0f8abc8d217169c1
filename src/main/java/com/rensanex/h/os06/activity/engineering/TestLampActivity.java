/*
 * Runs a lamp test from four list entries. Positions 0 and 1 open and close the fill light through
 * FillLightControl. Positions 2 and 3 set the "screenBrightness" setting to the hardware config's
 * Brightness_High and Brightness_Low values. The back button restores high brightness and closes
 * the fill light before finishing, so leaving by back does not leave the screen dim or the light
 * on.
 */
package com.rensanex.h.os06.activity.engineering;

import android.view.View;

import com.rensanex.general.hardware.HardwareSetConfig;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.base.SetBaseActivity;
import com.rensanex.h.os06.business.mcu.fill_light.FillLightControl;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.databinding.ActivitySetBinding;

/**
 * description：灯光测试
 */
public class TestLampActivity extends SetBaseActivity {

    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.lamp_test);
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.lamp_test);
    }
    @Override
    protected void initView() {
        super.initView();
        ((ActivitySetBinding)dataBinding).back.setOnClickListener(this);

    }

    @Override
    protected void confirmSkip(int position) {
        switch (position){
            case 0:
                FillLightControl.getInstance().openFillLight();
                break;
            case 1:
                FillLightControl.getInstance().closeFillLight();
                break;
            case 2:
                // The level is read by name from HardwareSetConfig as a string and written
                // unchanged as the screenBrightness setting.
                String brightness =  HardwareSetConfig.getInstance().getStringConfigByName(MyApp.getAppContext(), "Brightness_High");
                SettingBusiness.getInstance(MyApp.getAppContext()).setSettingItem("screenBrightness",brightness);
                break;
            case 3:
                // Same path as case 2 but with the Brightness_Low entry; positions above 3 do
                // nothing.
                String brightnessLow =  HardwareSetConfig.getInstance().getStringConfigByName(MyApp.getAppContext(), "Brightness_Low");
                SettingBusiness.getInstance(MyApp.getAppContext()).setSettingItem("screenBrightness",brightnessLow);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every click resets the activity manager's left time to 30 and plays key sound 11 before
        // the view id is checked.
        MyActivityManager.setLeftTime(30);
        MediaBusiness.playKeySound(11);
        switch (v.getId()){
            case R.id.back:
                //恢复高亮度并关闭补光灯
                String brightness =  HardwareSetConfig.getInstance().getStringConfigByName(MyApp.getAppContext(), "Brightness_High");
                SettingBusiness.getInstance(MyApp.getAppContext()).setSettingItem("screenBrightness",brightness);
                FillLightControl.getInstance().closeFillLight();
                finish();
                break;
        }
    }
}
