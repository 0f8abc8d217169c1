/*
 * A settings list for the light threshold level. The selected position is stored under
 * "lightthresholdset" and is also passed to VideoServer as the video brightness reference.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.video.VideoServer;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

public class LightThresholdSetActivity extends SetSwitchBaseActivity {

    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.light_thred_shold);
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.light_threshold_set);
    }


    @Override
    protected void initView() {
        super.initView();
        // Restores the stored position, which defaults to 1, as the highlighted row.
        int array_position = Integer.parseInt(SharedPreferencesTool.getString("lightthresholdset", "1"));
        mSetListAdapter.setSelectItem(array_position);
        mSetListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setItemDate(int position) {
        SharedPreferencesTool.putString("lightthresholdset",""+position);
        // Applies the level to the video server as soon as a row is set, not only on confirm.
        VideoServer.getInstance().setVideoBrightnessRef(position);
    }

    @Override
    protected void confirmSkip(int currentSelect) {
        super.confirmSkip(currentSelect);
        SharedPreferencesTool.putString("lightthresholdset", "" + mCurrentSelect);
        // Confirm saves and applies mCurrentSelect again, so the stored value and the video server
        // end up with the same position.
        VideoServer.getInstance().setVideoBrightnessRef(mCurrentSelect);
    }
}
