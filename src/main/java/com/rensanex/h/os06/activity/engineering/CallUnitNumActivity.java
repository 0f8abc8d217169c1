/*
 * Lets the user pick how many households in a unit are called, storing the selected list position
 * itself as a decimal string under unitCallNumber.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

/**
 * 单元内呼叫户数设置Activity
 */
public class CallUnitNumActivity extends SetSwitchBaseActivity {
    private int mNum;

    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.unit_call_num);
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.unitcallnum);
    }

    @Override
    protected void initView() {
        super.initView();
        // The stored value must parse as an integer, or parseInt throws; the default "1" selects
        // the second list entry.
        mNum = Integer.parseInt(SharedPreferencesTool.getString("unitCallNumber", "1"));
        mSetListAdapter.setSelectItem(mNum);
        mSetListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setItemDate(int position) {
        // Saves on each selection as well as on confirm, so the preference always matches the
        // latest choice.
        SharedPreferencesTool.putString("unitCallNumber", position + "");
    }

    @Override
    protected void confirmSkip(int currentClose) {
        super.confirmSkip(currentClose);
        SharedPreferencesTool.putString("unitCallNumber", mCurrentSelect + "");
    }
}
