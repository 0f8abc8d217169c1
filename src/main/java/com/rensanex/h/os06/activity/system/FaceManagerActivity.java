/*
 * Lists the face-management options from a string array and, on confirm, opens the screen for the
 * selected entry.
 */
package com.rensanex.h.os06.activity.system;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetBaseActivity;

/**
 * 人脸设置界面
 */
public class FaceManagerActivity extends SetBaseActivity {


    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.face_manage);
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.face_manager);
    }

    @Override
    protected void confirmSkip(int position) {
        // Switches on mCurrentSelect, not on the position argument: 0 opens registration, 1 opens
        // the self-register switch, and any other value does nothing.
        switch (mCurrentSelect) {
            case 0:
                startActivity(RegisterFaceEntranceActivity.class);
                break;
            case 1:
                startActivity(SwitchSelfRegisterActivity.class);
                break;
        }
    }


}
