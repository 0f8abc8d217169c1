/*
 * Base for camera sources. Subclasses open and close a device and hand each captured frame to the
 * stored callback. A shared parameters object describes the preview size and rate.
 */
package com.rensanex.general.video.camera;

public abstract class CameraModule {
    protected ICameraCallBack iCameraCallBack = null;
    protected CameraParameters parameters = new CameraParameters();

    public void setiCameraCallBack(ICameraCallBack iVideoDataCallBack) {
        this.iCameraCallBack = iVideoDataCallBack;
    }

    public void setCameraParameters(CameraParameters parameters) {
        this.parameters = parameters;
    }

    public abstract boolean checkCamera();

    public abstract boolean openCamera();

    public abstract boolean closeCamera();

    public abstract void destory();
}
