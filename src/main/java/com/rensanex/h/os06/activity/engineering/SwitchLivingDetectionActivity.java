/*
 * Toggles liveness detection. Both setItemDate and confirmSkip store the index under
 * "livingdetection", run the shell command "sync" through SuperServer, and then set FaceServer
 * anti-spoofing to 1 for index 1 and to 0 for every other value.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.general.face_recognition.FaceServer;
import com.rensanex.general.super_server.SuperServer;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

/**
 * description：活体检测开关
 */

public class SwitchLivingDetectionActivity extends SetSwitchBaseActivity {
    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.living_detection);
    }

    @Override
    protected void initView() {
        super.initView();
        initBaseData("livingdetection");
    }

    @Override
    protected void setItemDate(int position) {
        MyApp.getSettingBusiness().setSettingItem("livingdetection",position+"");
        // The Unix sync command flushes buffered file writes to storage, and it runs right after
        // the setting is written.
        SuperServer.getInstance().shell("sync");
        // Only position 1 enables anti-spoofing; 0 or any other value disables it.
        if (position == 1){
            FaceServer.getInstance().enableAntiSpoofing(1);
        }else{
            FaceServer.getInstance().enableAntiSpoofing(0);
        }
    }
    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);
        MyApp.getSettingBusiness().setSettingItem("livingdetection",mCurrentSelect+"");
        SuperServer.getInstance().shell("sync");
        // Uses mCurrentSelect from the base class rather than the position argument, with the same
        // rule: 1 turns it on, anything else turns it off.
        if (mCurrentSelect == 1){
            FaceServer.getInstance().enableAntiSpoofing(1);
        }else{
            FaceServer.getInstance().enableAntiSpoofing(0);
        }
    }
}
