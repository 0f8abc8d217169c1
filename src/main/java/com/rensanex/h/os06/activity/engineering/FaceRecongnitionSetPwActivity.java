/*
 * A settings list for the faces-per-room option. The chosen index is stored as a string under
 * "facenumber" and restored when the screen opens.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

public class FaceRecongnitionSetPwActivity extends SetSwitchBaseActivity {

    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.total_faces);
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.face_set_per_room);
    }


    @Override
    protected void initView() {
        super.initView();
        // Parses the stored index, which defaults to "1" when none is saved, and marks that row as
        // selected. notifyDataSetChanged then redraws the list with the highlight.
        int array_position = Integer.parseInt(SharedPreferencesTool.getString("facenumber", "1"));
        mSetListAdapter.setSelectItem(array_position);
        mSetListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setItemDate(int position) {
        SharedPreferencesTool.putString("facenumber",""+position);
    }

    @Override
    protected void confirmSkip(int currentSelect) {
        super.confirmSkip(currentSelect);
        // Saves the base class field mCurrentSelect once the superclass has processed the confirm.
        SharedPreferencesTool.putString("facenumber", "" + mCurrentSelect);
    }

}
