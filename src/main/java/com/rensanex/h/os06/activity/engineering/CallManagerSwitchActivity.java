/*
 * Switch screen for the call manager setting. The selection is stored through the setting business
 * under switchcallmanager rather than in SharedPreferences, and it is saved both on confirm and on
 * the back button.
 */
package com.rensanex.h.os06.activity.engineering;

import android.view.View;

import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

/**
 * 呼叫中心开关设置Activity
 */
public class CallManagerSwitchActivity extends SetSwitchBaseActivity {
    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.call_manager_switch);
    }

    @Override
    protected void initView() {
        super.initView();
        initBaseData("switchcallmanager");
    }

    @Override
    protected void confirmSkip(int currentClose) {
        super.confirmSkip(currentClose);
        MyApp.getSettingBusiness().setSettingItem("switchcallmanager", mCurrentSelect + "");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                // Back persists the current selection before finishing, so leaving by back keeps
                // the choice just as confirm does.
                MyApp.getSettingBusiness().setSettingItem("switchcallmanager", mCurrentSelect + "");
                finish();
                break;
        }
    }
}
