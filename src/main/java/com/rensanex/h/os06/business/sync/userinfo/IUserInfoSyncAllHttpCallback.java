/*
 * Passes the HTTP result code and response bytes of a full user-info sync download to
 * UserInfoSyncAllModule.handleSyncAllFile, printing any exception it throws.
 */
package com.rensanex.h.os06.business.sync.userinfo;

import com.rensanex.general.transfer.BaseRequestCallback;

public class IUserInfoSyncAllHttpCallback extends BaseRequestCallback {

	
	private static final String TAG = IUserInfoSyncAllHttpCallback.class.getSimpleName();
	
	
	@Override
	protected void hadleHttpBuffer(int result, byte[] responseBuffer) {
		
			try {
				UserInfoSyncAllModule.getInstance().handleSyncAllFile(result, responseBuffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}

}
