/*
 * A settings list that stores the selected position as a string under the "digitalswich"
 * preference key. The base class is set up with the same key.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

public class DigitalTalkSwichActivity extends SetSwitchBaseActivity {

    @Override
    protected void initView() {
        super.initView();
        initBaseData("digitalswich");
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.digital_switch);
    }

    @Override
    protected void setItemDate(int position) {
        SharedPreferencesTool.putString("digitalswich",""+position);
    }

    @Override
    protected void confirmSkip(int currentSelect) {
        super.confirmSkip(currentSelect);
        // Stores the base class field mCurrentSelect, not the currentSelect argument, after the
        // superclass has handled the confirm.
        SharedPreferencesTool.putString("digitalswich", "" + mCurrentSelect);
    }
}
