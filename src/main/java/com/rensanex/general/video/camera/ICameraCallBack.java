/*
 * Receives each captured frame, wrapped with its format, size and bytes.
 */
package com.rensanex.general.video.camera;

public interface ICameraCallBack {
    void onPreviewFrame(CameraDataBean cameraDataBean);
}
