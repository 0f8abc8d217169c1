/*
 * Two-choice settings screen whose rows come from the open_close string array. Subclasses call
 * initBaseData with a preferences key to preselect the stored choice, and the confirm button
 * closes the screen.
 */
package com.rensanex.h.os06.base;

import android.view.View;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;

public class SetSwitchBaseActivity extends SetListBaseActivity {
    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.open_close);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm:
                finish();
                break;
        }
    }

    protected void initBaseData(String key) {
        // The stored string is used as the row index, defaulting to row 0 when the key is absent.
        // A non-numeric value makes parseInt throw NumberFormatException.
        mCurrentSelect = Integer.parseInt(SharedPreferencesTool.getString(key, "0"));
        mSetListAdapter.setSelectItem(mCurrentSelect);
        mSetListAdapter.notifyDataSetChanged();
    }

    protected void setItemDate(int position) {
    }

}
