/*
 * Switch screen for the sound-enhancement setting stored under "resample_switch". Confirming saves
 * the selected index to shared preferences and to the settings service, runs a shell "sync" to
 * flush storage, shows a notice, and reboots the device 1500 ms later on a Timer thread.
 */
package com.rensanex.h.os06.activity.system;

import com.rensanex.general.super_server.SuperServer;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;
import com.rensanex.h.os06.business.mcu.reboot.RebootControl;
import com.rensanex.h.os06.business.setting.SettingBusiness;

import java.util.Timer;
import java.util.TimerTask;

public class SoundEnhancementActivity extends SetSwitchBaseActivity {
    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.sound_enhancement);
    }

    @Override
    protected void initView() {
        super.initView();
        // Binds the base switch screen to the "resample_switch" key.
        initBaseData("resample_switch");
    }
    @Override
    protected void setItemDate(int valus) {
        SharedPreferencesTool.putString("resample_switch", valus + "");
    }

    @Override
    protected void confirmSkip(int valus) {
        super.confirmSkip(valus);
        showDialog(getResources().getString(R.string.sound_enhancement_set_tips), 2000);
        // Saves the base class's mCurrentSelect rather than the confirm argument, in both stores.
        SharedPreferencesTool.putString("resample_switch", mCurrentSelect + "");
        SettingBusiness.getInstance(MyApp.getAppContext()).setSettingItem("resample_switch", mCurrentSelect + "");
        // Storage is flushed before the scheduled reboot so the written settings reach disk.
        SuperServer.getInstance().shell("sync");
        Timer timer = new Timer();//实例化Timer类
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                RebootControl.getInstance().reboot();
            }
        }, 1500);
    }
}
