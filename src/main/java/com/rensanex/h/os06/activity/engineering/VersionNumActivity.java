/*
 * Information screen that fills text views with the software, system and patch versions, the MCU
 * version from its controller, the IP from the settings store and the MAC saved in shared
 * preferences. Two static helpers sit beside it: one scans network interfaces for an eth0 address,
 * the other reads a system property for the patch version.
 */
package com.rensanex.h.os06.activity.engineering;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensanex.general.super_server.SuperServer;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.update.UpdateManage;
import com.rensanex.general.utils.VersionUtils;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.business.mcu.mcu_version.MCUVersionControll;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class VersionNumActivity extends BaseActivity{
	private Button mBackButton;
	private Button mOkButton;
	private TextView mTv_version;
	private TextView mTv_mcu;
	private int count = 0;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_version_info;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		super.initView();
		TextView tv_K_version = findViewById(R.id.kernel_version);
		mTv_version = findViewById(R.id.tv_version);
		mTv_mcu = findViewById(R.id.tv_mcu);
		TextView tv_IP = findViewById(R.id.tv_ip);
		TextView tv_mac = findViewById(R.id.tv_mac);
		// With no "mac" preference the value is empty, leaving just the label "MAC : ".
		tv_mac.setText("MAC : "+SharedPreferencesTool.getString("mac", ""));
		tv_IP.setText("IP : "+MyApp.settingBusiness.readSettingItem("ip"));
		mTv_mcu.setText("MCU :"+MCUVersionControll.getInstance().readMcu());
		TextView tv_p_version = findViewById(R.id.patch_version);
		mTv_version.setText(UpdateManage.getUpdateDevInfo().getSoftwareVersion());
		tv_K_version.setText(VersionUtils.getSystemVersion());
		tv_p_version.setText(getPatchVersion());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_return:
				finish();
				break;
			default:
				break;
		}
	}


	/**
	 * Looks only at the interface named eth0 (in any case). It skips loopback addresses and any
	 * text containing "::", so a form such as fe80::1 is dropped. When several addresses pass, the
	 * last one wins. Returns an empty string when nothing matches or when enumeration throws.
	 */
	public static String GetIpAddress() {
		String hostIp = "";
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			InetAddress ia = null;
			while (nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				if(ni.getName().toLowerCase().equals("eth0")){
					Enumeration<InetAddress> ias = ni.getInetAddresses();
					while (ias.hasMoreElements()) {
						ia = ias.nextElement();
						if (!ia.isLoopbackAddress()) {
							String ip=ia.getHostAddress().toString();
							if(!ip.contains("::"))
								hostIp=ip;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.v("getipzhang", "youcuo");
		}
		return hostIp;
	}
	public static String getPatchVersion(){
		String patchVersion=SuperServer.getSystemProperty("persist.custom_patch");
		// An empty property is shown as the literal text "null" rather than a blank field.
		if(patchVersion.equals(""))
			patchVersion="null";
		return patchVersion;
	}
}
