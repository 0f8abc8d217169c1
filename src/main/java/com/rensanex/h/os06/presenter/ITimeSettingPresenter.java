package com.rensanex.h.os06.presenter;

public interface ITimeSettingPresenter {
	/**
	 * Two ways to set the clock; both return a boolean result.
	 */
	boolean setSystemTime(String time);

	boolean setSystemTime(String year, String month, String day, String hour, String minute, String second);
}
