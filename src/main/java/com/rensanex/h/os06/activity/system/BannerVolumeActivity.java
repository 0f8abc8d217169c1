/*
 * Banner volume setting with three levels. Confirming a level maps it to a speaker volume, applies
 * it and saves the index under "bannervolume". Leaving the screen sets the speaker back to the
 * Key_Spk_Vol_2 level when "othervolume" is "1".
 */
package com.rensanex.h.os06.activity.system;

import android.view.View;

import com.rensanex.general.audio.AudioServer;
import com.rensanex.general.hardware.HardwareSetConfig;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetListBaseActivity;

public class BannerVolumeActivity extends SetListBaseActivity {

	@Override
	protected String getTittleString() {
		return getResources().getString(R.string.banner_volume);
	}

	@Override
	protected String[] getListString() {
		return getResources().getStringArray(R.array.banner_volume);
	}
	
	
	@Override
	protected void confirmSkip(int position) {
		super.confirmSkip(position);
		setvolume();
	}

	@Override
	protected void initView(){
		super.initView();
		String temp = SharedPreferencesTool.getString("bannervolume", "1");
		int temp_int = Integer.parseInt(temp);
		mSetListAdapter.setSelectItem(temp_int);
		mSetListAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.confirm:
			SharedPreferencesTool.putString("bannervolume", ""+mCurrentSelect);
			finish();
			break;
		}
	}
	/**
	 * Index 0 mutes with volume 0, index 1 uses the BannerVolume1 hardware config value, and any
	 * higher index uses BannerVolume2.
	 */
	private void setvolume(){
		int volume_int = 0;
		if(mCurrentSelect==0){
			volume_int = 0;
		}else if(mCurrentSelect==1) {
			volume_int = HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "BannerVolume1");
		}else{
			volume_int = HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "BannerVolume2");
		}
		AudioServer.getInstance().setSpkVolume(volume_int);
		SharedPreferencesTool.putString("bannervolume", ""+mCurrentSelect);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Because the default is "1", this restore also runs when "othervolume" was never saved.
		if(SharedPreferencesTool.getString("othervolume", "1").equals("1")){
			int i = HardwareSetConfig.getInstance().getIntConfigByName(MyApp.mContext, "Key_Spk_Vol_2");
			AudioServer.getInstance().setSpkVolume(i);
		}
	}
}
