/*
 * Shows the name-list choose mode options as a single-choice list and stores the chosen index as a
 * string under NAMELIST_CHOOSE_MODE. The stored value, or "1" when none is stored, selects the
 * initial row.
 */
package com.rensanex.h.os06.activity.system;

import android.view.View;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetListBaseActivity;

public class NameListChooseModeActivity extends SetListBaseActivity{

	@Override
	protected String[] getListString() {
		return getResources().getStringArray(R.array.name_list_choose_mode);
	}

	@Override
	protected String getTittleString() {
		return getResources().getString(R.string.name_list_choose_mode);	
	}
	
	@Override
	protected void initView() {
		super.initView();
		mCurrentSelect = Integer.parseInt(SharedPreferencesTool.getString("NAMELIST_CHOOSE_MODE", "1"));
		mSetListAdapter.setSelectItem(mCurrentSelect);
		mSetListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void confirmSkip(int position) {
		super.confirmSkip(position);
		// Stores the confirmed row's position.
		SharedPreferencesTool.putString("NAMELIST_CHOOSE_MODE", "" + position);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Writes mCurrentSelect after the superclass has handled the click.
		SharedPreferencesTool.putString("NAMELIST_CHOOSE_MODE", "" + mCurrentSelect);
	}

}
