/*
 * Name-list settings menu: the title and item labels come from resources, and confirmSkip opens
 * one of four setting screens depending on the chosen position.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.activity.system.NameListChooseModeActivity;
import com.rensanex.h.os06.base.SetBaseActivity;

public class SetNameListActivity extends SetBaseActivity {

    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.name_list_set);
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.name_list_set);
    }

    @Override
    protected void confirmSkip(int position) {
        // Positions must match the order of the name_list_set array entries; reordering that array
        // without changing this switch opens the wrong screen, and any other position does
        // nothing.
        switch (position) {
            case 0:
                startActivity(SwitchNameListActivity.class);
                break;
            case 1:
                startActivity(SetNameListDisplayModeActivity.class);
                break;
            case 2:
                startActivity(SetNameListAlignModeActivity.class);
                break;
            case 3:
                startActivity(NameListChooseModeActivity.class);
                break;
            default:
                break;

        }
    }
}
