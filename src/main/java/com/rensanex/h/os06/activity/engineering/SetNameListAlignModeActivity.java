/*
 * Lets the user pick a name-list alignment option from a string-array list and keeps the chosen
 * row index as text under the preference key NAMELIST_ALIGN_MODE. initView reads the stored index,
 * defaulting to "0", to highlight the current row. confirmSkip and onClick each write an index
 * back after the base class has handled the event.
 */
package com.rensanex.h.os06.activity.engineering;

import android.view.View;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetListBaseActivity;

/**
 * description：名称对齐方式
 */
public class SetNameListAlignModeActivity extends SetListBaseActivity {

    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.name_list_align_mode);
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.align_mode);
    }

    @Override
    protected void initView() {
        super.initView();
        // The preference holds the index as text, so it is parsed back to an int; the default "0"
        // highlights the first array entry, and a non-numeric stored value would throw
        // NumberFormatException here.
        mCurrentSelect = Integer.parseInt(SharedPreferencesTool.getString("NAMELIST_ALIGN_MODE","0"));
        mSetListAdapter.setSelectItem(mCurrentSelect);
        mSetListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);
        // Stores the tapped position itself rather than mCurrentSelect.
        SharedPreferencesTool.putString("NAMELIST_ALIGN_MODE",position+"");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Runs after super.onClick, so whatever value the base class left in mCurrentSelect is
        // what gets stored, for any clicked view.
        SharedPreferencesTool.putString("NAMELIST_ALIGN_MODE",mCurrentSelect+"");
    }
}
