package com.rensanex.h.os06.presenter;

public interface IdevicceAttributePresenter {

	/**
	 * DeviceattributePresenter returns 1 only after pinging a new address.
	 */
	int setDeviceType(String doortype, String doornumber);

	String getDeviceType();

}
