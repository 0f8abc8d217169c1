/*
 * Ring-back volume setting that only records the choice. The index saved under "ringback" (default
 * 2) is highlighted on opening, and back writes the adapter's current selection before closing; no
 * volume is applied here.
 */
package com.rensanex.h.os06.activity.system;

import android.view.View;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetListBaseActivity;

public class CallBackVolumeActivity extends SetListBaseActivity {

	@Override
	protected String getTittleString() {
		return getResources().getString(R.string.ring_back_volume);
	}

	@Override
	protected String[] getListString() {
		return getResources().getStringArray(R.array.ring_volume);
	}
	@Override
	protected void initView(){
		super.initView();
		// The stored text is used as the adapter index, so "2" highlights the third entry.
		String temp = SharedPreferencesTool.getString("ringback", "2");
		int temp_int = Integer.parseInt(temp);
		mSetListAdapter.setSelectItem(temp_int);
		mSetListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void confirmSkip(int position) {
		super.confirmSkip(position);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			SharedPreferencesTool.putString("ringback", ""+(mSetListAdapter.getSelectItem()));
			finish();
			break;
		}
	}
}
