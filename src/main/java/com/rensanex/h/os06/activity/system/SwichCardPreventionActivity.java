/*
 * Switch screen for card-copy prevention: the selected index is written as a string under
 * "cardcopyprevention" when an item is set and again on confirm, using the base class's current
 * selection, without a restart.
 */
package com.rensanex.h.os06.activity.system;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

public class SwichCardPreventionActivity extends SetSwitchBaseActivity {
    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.card_copy);
    }

    @Override
    protected void initView() {
        super.initView();
        initBaseData("cardcopyprevention");
    }

    @Override
    protected void setItemDate(int value) {
        SharedPreferencesTool.putString("cardcopyprevention", value+ "");
    }

    @Override
    protected void confirmSkip(int valus) {
        super.confirmSkip(valus);
        // The confirm path stores mCurrentSelect, not the valus argument.
        SharedPreferencesTool.putString("cardcopyprevention", mCurrentSelect + "");
    }
}
