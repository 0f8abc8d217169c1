package com.rensanex.general.database;

/**
 * Receives the integer result of a database update.
 */
public interface IDatabaseUpdateListener {
	/**
	 * 
	 * @param updateResult
	 *            更新结果
	 */
	public void callbackUpdateResult(int updateResult);
}
