/*
 * Validates a door address entered for the device. When the address differs from the stored one,
 * it sends a ping request built from that address. The constructor reads the current door number
 * and door type from SettingBusiness and shows them at once, falling back to "0-1-1" when no door
 * number is stored. setDeviceType reports each outcome to the view as an error or success dialog
 * code, and it returns 1 only when a ping was sent.
 */
package com.rensanex.h.os06.presenter;

import android.content.Context;

import com.rensanex.general.network.NetworkManage;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.view.IDeviceAttributeView;

public class DeviceattributePresenter implements IdevicceAttributePresenter {

	private final String TAG = DeviceattributePresenter.class.getSimpleName();

	private IDeviceAttributeView mIDeviceAttributeView;

	private Context mContext;

	private final SettingBusiness mHelper;

	public DeviceattributePresenter(Context context,
			IDeviceAttributeView iDeviceAttributeView) {
		mContext = context;
		mIDeviceAttributeView = iDeviceAttributeView;

		mHelper = MyApp.getSettingBusiness();
		String doornumber = mHelper
				.readSettingItem("doorNumber");
		if (doornumber == null) {
			doornumber = "0-1-1";
		}
		String doortype = mHelper.readSettingItem("doortype");
		mIDeviceAttributeView.showAttr(doornumber, doortype);

	}

	@Override
	public int setDeviceType(String doortype, String doornumber) {

		// keep trailing empty parts so an empty last field is reported, not thrown
		String[] mAddrByte = doornumber.split("-", -1);

		// A multi-part address has three fields: the first is 0–99, the second 0–9 (but not both
		// zero), and the third 1–16. For example, "3-2-5" passes, "0-0-5" gives error 5 and
		// "3-12-5" gives error 1.
		if (mAddrByte.length > 1) {
			if (mAddrByte[0].equals("")) {
				mAddrByte[0] = "0";
			}

			if (mAddrByte[1].equals("")) {
				mAddrByte[1] = "0";
			}

			// A two-part entry such as "3-2" gets an empty third field, so it always fails the
			// third-field check with error 2.
			if (mAddrByte.length == 2) {
				mAddrByte = new String[] { mAddrByte[0], mAddrByte[1], "" };
			}

			// doornumber is rebuilt from the padded fields, so "-2-5" becomes "0-2-5" before it is
			// used for the ping address.
			doornumber = mAddrByte[0] + "-" + mAddrByte[1] + "-"
					+ mAddrByte[2];

			if (Integer.parseInt(mAddrByte[0]) == 0
					&& Integer.parseInt(mAddrByte[1]) == 0) {
				mIDeviceAttributeView
						.showErrorDialog("5");
				return 0;
			}

			if (Integer.parseInt(mAddrByte[0]) > 99) {
				mIDeviceAttributeView
						.showErrorDialog("0");
				return 0;
			}
			if (Integer.parseInt(mAddrByte[1]) > 9) {
				mIDeviceAttributeView
						.showErrorDialog("1");
				return 0;
			}
			if (mAddrByte[2].equals("") || Integer.parseInt(mAddrByte[2]) > 16
					|| Integer.parseInt(mAddrByte[2]) < 1) {
				mIDeviceAttributeView
						.showErrorDialog("2");
				return 0;
			}

		} else {
			// A single-part entry must be a number from 1 to 32, otherwise error 3 is shown.
			if (doornumber.equals("")
					|| Integer.parseInt(doornumber) > 32
					|| Integer.parseInt(doornumber) < 1) {
				mIDeviceAttributeView
						.showErrorDialog("3");
				return 0;
			}
		}

		try {

			String mTemp = SharedPreferencesTool.getString("doorNumber", "");
			String[] mOldAddrByte = mTemp.split("-");
			String newDoorNumber = "";
			String oldDoorNumber = "";
			// parseInt drops leading zeros, so "03-2-5" and "3-2-5" compare as equal.
			if (mAddrByte.length > 1) {
				newDoorNumber = Integer.parseInt(mAddrByte[0]) + "-"
						+ Integer.parseInt(mAddrByte[1]) + "-"
						+ Integer.parseInt(mAddrByte[2]);
			} else {
				newDoorNumber = doornumber;
			}

			// The old value is formatted according to the shape of the new entry. If the stored
			// value has fewer than three parts or a part that is not a number, the exception is
			// caught and the code goes on to send the ping.
			if (mAddrByte.length > 1) {
				oldDoorNumber = Integer.parseInt(mOldAddrByte[0]) + "-" + Integer.parseInt(mOldAddrByte[1])
						+ "-" + Integer.parseInt(mOldAddrByte[2]);
			} else {
				oldDoorNumber = mTemp;
			}

			// An unchanged address sends nothing and returns 0; network state 2 shows error 6
			// instead of the success dialog.
			if (newDoorNumber.equals(oldDoorNumber)) {
				int network = NetworkManage.getInstance().getNetworkStat();
				if (network == 2) {
					mIDeviceAttributeView
							.showErrorDialog("6");
				} else {
					mIDeviceAttributeView
							.showSuccessDialog("0");
				}
				return 0;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}


		// Any doortype other than "OUTDOORSTATION" is addressed as a perimeter gate.
		if (doortype.equals("OUTDOORSTATION")) {
			GVS_Protocol.sendPingAsk(GVS_Protocol.strToAddr(GVS_Protocol.DEV_DOORSTATION,
					doornumber));
		} else {
			GVS_Protocol.sendPingAsk(GVS_Protocol.strToAddr(GVS_Protocol.DEV_PERIMETERGATE,
					doornumber));
		}

		mIDeviceAttributeView
				.showSuccessDialog("0");
		return 1;
	}

	@Override
	public String getDeviceType() {
		return mHelper.readSettingItem("doortype");
	}

}
