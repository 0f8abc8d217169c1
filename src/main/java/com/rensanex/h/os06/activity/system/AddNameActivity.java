/*
 * Form for adding a resident name to a room. For an outdoor station, initData reads the door
 * number into rno and uno. checkContent validates and pads the typed room, builds the stored
 * apartment number and checks that the full address resolves to an IP. The confirm click then
 * saves a NameBean or shows the matching error dialog.
 */
package com.rensanex.h.os06.activity.system;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.system_config.data.NameBean;
import com.rensanex.www.systemservera.SystemConfigHelper;

public class AddNameActivity extends BaseActivity {
	private EditText mEditTextName;
	private EditText mEditTextRoom;
	private String mName;
	private String mRoom;
	private String rno;
	private String uno;
	private String realRoom;
	private String mTotalRoom;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_name;
	}
	@Override
	protected void initView() {
		super.initView();
		mEditTextName = findViewById(R.id.name_tv);
		mEditTextRoom = findViewById(R.id.room_tv);
		mEditTextName.setOnClickListener(this);
		mEditTextRoom.setOnClickListener(this);
		mEditTextName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//有输入时，重置30秒超时跳转
				MyActivityManager.setLeftTime(30);

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	@Override
	protected void initData() {
		super.initData();
		if(MyApp.getSettingBusiness().readSettingItem("doortype").equals("OUTDOORSTATION")) {
			// The door number is split on "-": for "3-2", rno becomes "03" after padding to two
			// digits and uno becomes "2". Other door types leave uno null, which checkContent
			// rejects with -3.
			String[] configs = SystemConfigHelper.getInstance(MyApp.getAppContext()).readSettingItem("doorNumber").split("-");
			this.rno = configs[0];
			if (configs[0].length() < 2)
				this.rno = "0" + this.rno;
			this.uno = configs[1];
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_back:
			this.finish();
			break;
		case R.id.ll_confirm:
			// Each branch calls checkContent again; it rereads both fields and gives the same
			// code, since nothing changes them in between.
			if (checkContent() == 0) {
				NameBean mNameBean = new NameBean();
				mNameBean.setApartMentNo(realRoom);
				mNameBean.setUserName(mName);
				if (mNameBean.save()) {
					showDialog(getResources().getString(R.string.addNameSuccess), true, 2000, null);
					mEditTextName.setText("");
					mEditTextRoom.setText("");
				} else {
					showDialog(getResources().getString(R.string.addNameFail), true, 2000, null);
				}
			} else if (checkContent() == -3) {
				showDialog(getResources().getString(R.string.room_num_error), true, 2000, null);
			} else if (checkContent() == -1) {
				showDialog(getResources().getString(R.string.nullNmae), true, 2000, null);
			} else if (checkContent() == -2) {
				showDialog(getResources().getString(R.string.room_no_null), true, 2000, null);
			}
			break;
		}
	}

	/**
	 * Returns 0 when valid, -1 for an empty or blank name, -2 for an empty room, and -3 for a room
	 * outside 1..1900, a missing uno or an address that does not resolve. A valid room is padded
	 * to four digits, so "5" becomes "0005". With rno "03" and uno "2" that gives realRoom
	 * "032-0005" and mTotalRoom "03-2-0005".
	 */
	private int checkContent() {
		mName = mEditTextName.getText().toString();
		mRoom = mEditTextRoom.getText().toString();
		if (mName.length() == 0) {
			return -1;
		}else if(mName.trim().length() == 0){
			return -1;
		}else if (mRoom.length() == 0) {
			return -2;
		}
		else if((Integer.parseInt(mRoom) > 1900)||(Integer.parseInt(mRoom) < 1)) {
			return -3;
		}else if (mRoom.length() == 1) {
			mRoom = "000" + mRoom;
		} else if (mRoom.length() == 2) {
			mRoom = "00" + mRoom;
		} else if (mRoom.length() == 3) {
			mRoom = "0" + mRoom;
		}

		if (uno == null) {
			return -3;
		}
		realRoom = rno + uno + "-" + mRoom;
		mTotalRoom = rno + "-" + uno + "-" + mRoom;
		// The "-1" suffix is added before the lookup, so "03-2-0005" is checked as "03-2-0005-1".
		if(!checkRoomValide(mTotalRoom+"-1")){
			return -3;
		}
		return 0;
	}
	/**
	 * Converts the room string into an indoor-phone address and accepts the room only when that
	 * address maps to an IP.
	 */
	private boolean checkRoomValide(String room){
		byte[] mid = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE,room);
		String ip = ConvertIP.change_IDToIP(mid);
		if(ip != null)
			return true;
		return false;
	}
}
