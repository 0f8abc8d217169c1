/*
 * Lets the user pick a face-recognition threshold level from a list. The chosen index is passed to
 * the face server and also saved as text under "thresholdset". On opening, the saved index
 * (default 1) is applied to the server again and highlighted.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.general.face_recognition.FaceServer;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

public class ThresholdSetActivity extends SetSwitchBaseActivity {

	@Override
	protected String getTittleString() {
		return getResources().getString(R.string.threshold_set);
	}

	@Override
	protected String[] getListString() {
		return getResources().getStringArray(R.array.thred_shold);
	}

	@Override
	protected void setItemDate(int position) {
		// The index is stored as text, so position 2 becomes "2", which initView parses back with
		// Integer.parseInt.
		SharedPreferencesTool.putString("thresholdset",""+position);
		FaceServer.getInstance().setReconigtionThredshold(position);
	}

	@Override
	protected void confirmSkip(int position) {
		super.confirmSkip(position);
		SharedPreferencesTool.putString("thresholdset",""+mCurrentSelect);
		FaceServer.getInstance().setReconigtionThredshold(mCurrentSelect);
	}
	@Override
	protected void initView() {
		super.initView();
		String temp = SharedPreferencesTool.getString("thresholdset", "1");
		int temp_int = Integer.parseInt(temp);
		FaceServer.getInstance().setReconigtionThredshold(temp_int);
		mSetListAdapter.setSelectItem(temp_int);
		mSetListAdapter.notifyDataSetChanged();
	}
}
