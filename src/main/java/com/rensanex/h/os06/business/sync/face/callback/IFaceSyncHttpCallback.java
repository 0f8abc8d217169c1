/*
 * Keeps one FaceOperationBean and one of its pictures with a request. When the response arrives,
 * hadleHttpBuffer passes both, with the result code and bytes, to callBackResult.
 */
package com.rensanex.h.os06.business.sync.face.callback;

import com.rensanex.general.transfer.BaseRequestCallback;
import com.rensanex.h.os06.business.sync.face.bean.FaceOperationBean;

public class IFaceSyncHttpCallback extends BaseRequestCallback {

    private static final String TAG = IFaceSyncHttpCallback.class.getSimpleName();

    private FaceOperationBean mFaceOperationBean;

    private FaceOperationBean.Picture mPicture;

    public IFaceSyncHttpCallback(FaceOperationBean faceOperationBean, FaceOperationBean.Picture picture) {
        mFaceOperationBean = faceOperationBean;
        mPicture = picture;
    }

    @Override
    protected void hadleHttpBuffer(int result, byte[] buffer) {
        callBackResult(result, mFaceOperationBean, mPicture, buffer);
    }

    /**
     * The body is empty, so a response only has an effect where a subclass overrides this method.
     */
    public void callBackResult(int result, FaceOperationBean faceOperationBean, FaceOperationBean.Picture picture, byte[] data) {
    }
}
