/*
 * Passes the result code and body bytes of a finished request to the shared FaceSyncAllModule,
 * whose handleSyncAllFile parses the list and runs the full sync.
 */
package com.rensanex.h.os06.business.sync.face.callback;

import com.rensanex.general.transfer.BaseRequestCallback;
import com.rensanex.h.os06.business.sync.face.modules.FaceSyncAllModule;

public class IFaceSyncAllHttpCallback extends BaseRequestCallback {

    private static final String TAG = IFaceSyncAllHttpCallback.class.getSimpleName();

    public IFaceSyncAllHttpCallback() {

    }


    @Override
    protected void hadleHttpBuffer(int result, byte[] buffer) {
        // Any exception from the sync is printed and stops here, so it never reaches
        // BaseRequestCallback.
        try {

            FaceSyncAllModule.getInstance().handleSyncAllFile(result, buffer);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
