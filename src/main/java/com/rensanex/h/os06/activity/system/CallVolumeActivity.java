/*
 * Call volume setting with three levels. Confirming one sets the speaker to the matching hardware
 * config value at once, back saves the adapter's selection under "callvolume", and every stop sets
 * the speaker back to the Key_Spk_Vol_2 level.
 */
package com.rensanex.h.os06.activity.system;

import android.view.View;

import com.rensanex.general.audio.AudioServer;
import com.rensanex.general.hardware.HardwareSetConfig;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetListBaseActivity;

public class CallVolumeActivity extends SetListBaseActivity {

	@Override
	protected String getTittleString() {
		return getResources().getString(R.string.call_volume);
	}

	@Override
	protected String[] getListString() {
		String[] allList=getResources().getStringArray(R.array.ring_volume);
		// Entry 0 of the ring_volume array is left out, so list index 0 here is array entry 1, and
		// the saved index counts within this shorter list.
		return new String[] { allList[1], allList[2], allList[3] };
	}
	
	@Override
	protected void initView(){
	super.initView();
	String temp = SharedPreferencesTool.getString("callvolume", "1");
	int temp_int = Integer.parseInt(temp);
	mSetListAdapter.setSelectItem(temp_int);
	mSetListAdapter.notifyDataSetChanged();
	}
	@Override
	protected void confirmSkip(int position) {
		super.confirmSkip(position);
		int volume_int = 0;
		// Index 0, 1 and anything higher map to CallVolume1, CallVolume2 and CallVolume3.
		if(position==0){
			volume_int = HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "CallVolume1");
		}else if(position==1) {
			volume_int = HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "CallVolume2");
		}else{
			volume_int = HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "CallVolume3");
		}
		AudioServer.getInstance().setSpkVolume(volume_int);
	}

	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			SharedPreferencesTool.putString("callvolume", ""+mSetListAdapter.getSelectItem());
			finish();
			break;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		int i = HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "Key_Spk_Vol_2");
				AudioServer.getInstance().setSpkVolume(i);
	}
}
