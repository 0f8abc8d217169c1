/*
 * Lists the lift-linkage options and, on confirm, opens either the linkage switch screen or the
 * lift floor setup screen.
 */
package com.rensanex.h.os06.activity.system;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetBaseActivity;

/**
 * 梯抗联动设置界面
 */
public class LiftLinkageActivity extends SetBaseActivity {

    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.lift_set);
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.lift_link);
    }

    @Override
    protected void confirmSkip(int position) {
        // Switches on the position argument: 0 opens the linkage switch, 1 opens floor setup, and
        // any other position does nothing.
        switch (position) {
            case 0:
                startActivity(SwitchLiftLinkActivity.class);
                break;
            case 1:
                startActivity(LiftFloorSetActivity.class);
                break;
        }
    }


}
