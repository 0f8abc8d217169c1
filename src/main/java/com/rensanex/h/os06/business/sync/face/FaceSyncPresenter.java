/*
 * Lazily creates one shared FaceSyncPresenter on the first getInstance call and returns that same
 * object on every later call.
 */
package com.rensanex.h.os06.business.sync.face;

public class FaceSyncPresenter {

    private static final String TAG = FaceSyncPresenter.class.getSimpleName();

    private static FaceSyncPresenter instance = null;

    private FaceSyncPresenter() {
    }

    public static FaceSyncPresenter getInstance() {
        if (instance == null) {
            instance = new FaceSyncPresenter();
        }
        return instance;
    }

}
