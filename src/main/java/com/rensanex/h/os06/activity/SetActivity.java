/*
 * Settings menu whose entries come from the set_string array under the set title: position 0 opens
 * SystemSetActivity, position 1 opens ProjectSetActivity, and any other position does nothing.
 */
package com.rensanex.h.os06.activity;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.activity.engineering.ProjectSetActivity;
import com.rensanex.h.os06.activity.system.SystemSetActivity;
import com.rensanex.h.os06.base.SetBaseActivity;

public class SetActivity extends SetBaseActivity {
    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.set_string);
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.set);
    }

    /**
     * Positions follow the order of R.array.set_string.
     */
    @Override
    protected void confirmSkip(int which) {
        switch (which) {
            case 0:
                startActivity(SystemSetActivity.class);
                break;
            case 1:
                startActivity(ProjectSetActivity.class);
                break;
        }
    }
}
