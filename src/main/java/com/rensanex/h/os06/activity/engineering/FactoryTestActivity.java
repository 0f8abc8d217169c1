/*
 * Factory test menu that maps each list position to one test screen. Position 0 opens video and
 * position 10 opens unlock. The screens are ordered to match the entries of the factory_test
 * string array.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetBaseActivity;

/**
 * 厂测
 */
public class FactoryTestActivity extends SetBaseActivity{

    private String TAG = "FactoryTestActivity";

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.factory_test);
    }

    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.factory_test);
    }

    @Override
    protected void confirmSkip(int currentSelect) {
        // The case numbers must match the order of the factory_test string array. Any position
        // above 10 does nothing.
        switch (currentSelect) {
            case 0:
                startActivity(TestVideoActivity.class);
                break;
            case 1:
                startActivity(TestVoiceActivity.class);
                break;
            case 2:
                startActivity(TestTouchPanelActivity.class);
                break;
            case 3:
                startActivity(TestScreenActivity.class);
                break;
            case 4:
                startActivity(TestRingActivity.class);
                break;
            case 5:
                startActivity(TestRecordActivity.class);
                break;
            case 6:
                startActivity(TestLampActivity.class);
                break;
            case 7:
                startActivity(TestPortActivity.class);
                break;
            case 8:
                startActivity(TestRelaysActivity.class);
                break;
            case 9:
                startActivity(TestSoundActivity.class);
                break;
            case 10:
                startActivity(TestUnlockActivity.class);
                break;
        }

    }



}
