/*
 * Face settings menu. Each row index opens the matching screen: 0 living detection, 1 faces per
 * room, 2 threshold.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetBaseActivity;

public class FaceSetActivity extends SetBaseActivity {

    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.face_set);
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.face_set);
    }


    @Override
    protected void confirmSkip(int currentSelect) {
        // Any index other than 0 to 2 is ignored without an error.
        switch (currentSelect) {
            case 0:
                startActivity(SwitchLivingDetectionActivity.class);
                break;
            case 1:
                startActivity(FaceRecongnitionSetPwActivity.class);
                break;
            case 2:
                startActivity(ThresholdSetActivity.class);
                break;
        }
    }

}
