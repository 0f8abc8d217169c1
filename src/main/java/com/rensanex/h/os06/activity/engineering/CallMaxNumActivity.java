/*
 * Lets the user pick the maximum number of indoor units to call, with the list and the storage key
 * chosen by the doortype setting. For OUTDOORSTATION the list is os_call_num and the position is
 * stored as is under indoorunitcallnumber; for any other type the list is gs_call_num and the
 * position is stored one-based under indoorunitcallnumber_out.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;
import com.rensanex.h.os06.business.setting.SettingBusiness;

/**
 * 最大室内机数量设置Activity
 */
public class CallMaxNumActivity extends SetSwitchBaseActivity {
    /**
     * List position derived from the stored value and used as the initial selection.
     */
    private int mNum;
    private String mType;

    @Override
    protected String[] getListString() {
        mType = SettingBusiness.getInstance(this).readSettingItem("doortype");
        if(mType.equals("OUTDOORSTATION")){
            return getResources().getStringArray(R.array.os_call_num);
        }else {
            return getResources().getStringArray(R.array.gs_call_num);
        }
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.indoorcallnum);
    }

    @Override
    protected void initView() {
        super.initView();
        // mType is read here as well because setItemDate and confirmSkip branch on it.
        mType = SettingBusiness.getInstance(this).readSettingItem("doortype");
        if(mType.equals("OUTDOORSTATION")){
            mNum= Integer.parseInt(SharedPreferencesTool.getString("indoorunitcallnumber", "1"));
        }else {
            // The stored value is one more than the position: a stored "3" selects position 2, and
            // the default "1" selects position 0. For the outdoor station, the default "1" selects
            // position 1.
            mNum= Integer.parseInt(SharedPreferencesTool.getString("indoorunitcallnumber_out", "1"));
            mNum--;
        }

        mSetListAdapter.setSelectItem(mNum);
        mSetListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setItemDate(int position) {
        if(mType.equals("OUTDOORSTATION")){
            SharedPreferencesTool.putString("indoorunitcallnumber", position + "");
        }else {
            // Position 0 is saved as "1", keeping the one-based form that initView undoes.
            SharedPreferencesTool.putString("indoorunitcallnumber_out", (position+1) + "");
        }
    }

    @Override
    protected void confirmSkip(int currentClose) {
        super.confirmSkip(currentClose);
        if(mType.equals("OUTDOORSTATION")){
            SharedPreferencesTool.putString("indoorunitcallnumber", mCurrentSelect + "");
        }else {
            SharedPreferencesTool.putString("indoorunitcallnumber_out", (mCurrentSelect+1) + "");
        }

    }
}
