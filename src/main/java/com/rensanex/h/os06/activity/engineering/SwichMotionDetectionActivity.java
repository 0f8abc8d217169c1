/*
 * Shows an on/off switch for motion detection whose value is kept as an index string under the
 * preference key "motiondetection". initView hands that key to the base class's initBaseData.
 * Confirming with index 1 also opens MotionDetectionLevelActivity.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

/**
 * description：动体检测开关
 */
public class SwichMotionDetectionActivity extends SetSwitchBaseActivity {

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.motion_detetion);
    }

    @Override
    protected void initView() {
        super.initView();
        initBaseData("motiondetection");
    }

    @Override
    protected void setItemDate(int position) {
        // Writes the raw position as text through SharedPreferencesTool.
        SharedPreferencesTool.putString("motiondetection",position+"");
    }

    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);
        SharedPreferencesTool.putString("motiondetection",mCurrentSelect+"");
        // Only the value 1 leads on to the level screen; the value is saved before that screen
        // opens.
        if(mCurrentSelect == 1)
            //开启时进入动体检测等级设置
          startActivity(MotionDetectionLevelActivity.class);
    }

}
