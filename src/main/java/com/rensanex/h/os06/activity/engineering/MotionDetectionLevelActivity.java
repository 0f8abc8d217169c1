/*
 * Lets the user pick a motion detection level from the motion_level string array, saves the chosen
 * list position in shared preferences under "MOTIONLEVEL", and sends a level byte to the MCU.
 * initView passes that same key to initBaseData.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;

public class MotionDetectionLevelActivity extends SetSwitchBaseActivity {

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.motion_set);
    }

    private final  String TAG = MotionDetectionLevelActivity.class.getSimpleName();

    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.motion_level);
    }

    @Override
    protected void initView() {
        super.initView();
        initBaseData("MOTIONLEVEL");
    }

    @Override
    protected void setItemDate(int position) {
        // Stores the position as a decimal string, so position 3 is saved as "3".
        SharedPreferencesTool.putString("MOTIONLEVEL", "" + position);
    }

    @Override
    protected void confirmSkip(int mCurrentSelections) {
        super.confirmSkip(mCurrentSelections);
        // The saved value comes from the inherited mCurrentSelect, while the byte sent below is
        // chosen by the mCurrentSelections parameter.
        SharedPreferencesTool.putString("MOTIONLEVEL", "" + mCurrentSelect);
        LogUtil.d(TAG, "set motion detect level-->" + mCurrentSelect);
        // Positions 0 to 4 map to decreasing byte values; any other position sends no command,
        // though a value is still saved above.
        switch (mCurrentSelections) {
            case 0:
                MCU_Protocol.sendMotionLevelAsk((byte) 0x63);
                break;
            case 1:
                MCU_Protocol.sendMotionLevelAsk((byte) 0x46);
                break;
            case 2:
                MCU_Protocol.sendMotionLevelAsk((byte) 0x1E);
                break;
            case 3:
                MCU_Protocol.sendMotionLevelAsk((byte) 0x0A);
                break;
            case 4:
                MCU_Protocol.sendMotionLevelAsk((byte) 0x01);
                break;
        }

    }


}
