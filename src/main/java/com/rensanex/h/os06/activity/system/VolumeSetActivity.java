/*
 * Volume settings menu that maps each row of the set_volume string array to a sub-screen. Rows 0
 * to 5 open, in order, the callback, call, door-state/SOS, open-door, other-tones and
 * sound-enhancement volume activities, and any other index does nothing. The order of the array
 * entries must stay in step with these case numbers.
 */
package com.rensanex.h.os06.activity.system;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetBaseActivity;

public class VolumeSetActivity extends SetBaseActivity {

    @Override
    protected String[] getListString() {
        return this.getResources().getStringArray(R.array.set_volume);
    }

    @Override
    protected String getTittleString() {
        return this.getResources().getString(R.string.volume_set);
    }

    @Override
    protected void confirmSkip(int select) {
        switch (select) {
            case 0:
                startActivity(CallBackVolumeActivity.class);
                break;
            case 1:
                startActivity(CallVolumeActivity.class);
                break;
            case 2:
                startActivity(VolumeDoorStateSosActivity.class);
                break;

            case 3:
                startActivity(VolumeOpenDoorActivity.class);
                break;

            case 4:
                startActivity(VolumeOthersToneActivity.class);
                break;

            case 5:
                startActivity(SoundEnhancementActivity.class);
                break;
            default:
                break;
        }

    }
}
