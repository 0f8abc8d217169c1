/*
 * Builds a menu of other-volume settings from the other_volume string array plus a final
 * sound-enhancement entry, and opens the matching settings screen for the chosen index; indices
 * other than 0 to 2 open nothing.
 */
package com.rensanex.h.os06.activity.system;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetBaseActivity;

public class OtherVolumeSwitchActivity extends SetBaseActivity{
    @Override
    protected String[] getListString() {
        String[] temp = getResources().getStringArray(R.array.other_volume);
        String[] ret = new String[temp.length + 1];
        for (int i = 0; i < temp.length; i++) {
            ret[i] = temp[i];
        }
        // The extra last slot holds the sound-enhancement label after all array items.
        ret[ret.length - 1] = getResources().getString(R.string.sound_enhancement);
        return ret;
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.other_volume);
    }

    @Override
    protected void confirmSkip(int data) {
        switch (data){
            case 0:
                startActivity(VolumeOpenDoorActivity.class);
                break;
            case 1:
                startActivity(VolumeOthersToneActivity.class);
                break;
            // Index 2 opens sound enhancement, which lines up with the appended last entry only
            // when the array has exactly two items.
            case 2:
                startActivity(SoundEnhancementActivity.class);
                break;
        }
    }
}
