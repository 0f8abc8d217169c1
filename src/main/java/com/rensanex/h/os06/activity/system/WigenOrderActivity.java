/*
 * Two-row switch screen for the Wegen order. Row 0 maps to WegenOrder.ASC and every other index
 * maps to DESC. The order is applied to WegenSettingControl when the screen opens, read from the
 * "wigenorder" preference (default "0"), and again on each confirm, which also stores the choice
 * and moves the highlighted row.
 */
package com.rensanex.h.os06.activity.system;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;
import com.rensanex.h.os06.business.mcu.wegen.WegenOrder;
import com.rensanex.h.os06.business.mcu.wegen.WegenSettingControl;

public class WigenOrderActivity extends SetSwitchBaseActivity {

    @Override
    protected String[] getListString() {
        return this.getResources().getStringArray(R.array.wigen_order);
    }

    @Override
    protected String getTittleString() {
        return this.getResources().getString(R.string.wigen_order);
    }

    @Override
    protected void initView() {
        super.initView();

        // With no stored value, the default "0" makes ASC the starting order and row 0 the
        // highlighted row.
        int position = Integer.parseInt(SharedPreferencesTool.getString("wigenorder", "0"));
        if (position == 0) {
            WegenSettingControl.getInstance().setWegenOrder(WegenOrder.ASC);
        } else {
            WegenSettingControl.getInstance().setWegenOrder(WegenOrder.DESC);
        }
        mSetListAdapter.setSelectItem(position);
        mSetListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);

        if (position == 0) {
            WegenSettingControl.getInstance().setWegenOrder(WegenOrder.ASC);
        } else {
            WegenSettingControl.getInstance().setWegenOrder(WegenOrder.DESC);
        }
        // Persists mCurrentSelect, while the order sent above follows the position argument.
        SharedPreferencesTool.putString("wigenorder", mCurrentSelect + "");
        mSetListAdapter.setSelectItem(position);
        mSetListAdapter.notifyDataSetChanged();
    }

}
