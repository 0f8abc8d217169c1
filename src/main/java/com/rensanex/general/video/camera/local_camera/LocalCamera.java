/*
 * Drives the back-facing camera through android.hardware.Camera and forwards each preview frame to
 * the CameraModule callback. openCamera finds and configures the camera, starts the preview with
 * this object as frame listener, and then sets focus and stabilization. closeCamera stops the
 * preview and releases the device. Preview size and rate come from the shared CameraParameters,
 * whose unset values are filled with defaults here so that frame metadata matches what was
 * requested. Every method uses the single camera field, and openFlag keeps repeated open or close
 * calls from acting twice.
 */
package com.rensanex.general.video.camera.local_camera;

import android.hardware.Camera;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.video.camera.CameraDataBean;
import com.rensanex.general.video.camera.CameraModule;

import java.util.List;

public class LocalCamera extends CameraModule implements Camera.PreviewCallback {
    private final String TAG = LocalCamera.class.getSimpleName();

    private Camera camera;
    /**
     * True from the start of an open attempt until closeCamera; it is reset when opening fails, so
     * a later openCamera retries.
     */
    private boolean openFlag = false;

    @Override
    public boolean checkCamera() {
        // Opens and then releases the back camera only to learn whether one can be opened; it uses
        // the same camera field as openCamera.
        Camera cam = openLocalCamera(false);
        if (cam != null) {
            closeLocalCamera();
            return true;
        }else {
            return false;
        }
    }

    @Override
    public boolean openCamera() {
        // A second call while already open only logs and still returns true.
        if (!openFlag) {
            openFlag = true;
            LogUtil.d(TAG, "Open Local Camera...");
            if (openLocalCamera(false) != null) {
                // Frames begin reaching onPreviewFrame before focus and stabilization are set;
                // neither step reports failure, so true is returned even if they throw.
                startPreview();
                setAutofocusMode();
                return true;
            } else {
                LogUtil.d(TAG, "Open Local Camera fail!");
                openFlag = false;
                return false;
            }
        }
        else
        {
            LogUtil.d(TAG, "Local Camera is opening!");
        }
        return true;
    }

    @Override
    public boolean closeCamera() {
        if (openFlag) {
            openFlag = false;
            LogUtil.d(TAG, "Close Local Camera...");
            // Stops the preview first; closeLocalCamera then cancels focus, detaches the callback,
            // stops the preview again and releases the device.
            stopPreview();
            closeLocalCamera();
        }
        return true;
    }

    @Override
    public void destory() {
        // Only closes the camera, so openCamera can run again afterwards.
        closeCamera();
    }

    /**
     * Each camera index whose facing matches is tried in turn, and each attempt releases the
     * camera held before it. The result is what the last matching index leaves: that camera, or
     * null if its open or configuration threw. With no matching index, the field is returned
     * unchanged.
     */
    private Camera openLocalCamera(boolean shouldOpenFront) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();

        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, info);
            if (info.facing == (shouldOpenFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK)) {
                try {
                    if (camera != null) {
                        camera.release();
                    }
                    camera = Camera.open(camIdx);//获取指定的lensFacing代表的摄像头
                    LogUtil.d(TAG, "Camera Open success, camIdx:" + camIdx);

                    // Supported picture and preview sizes are only logged; they do not influence
                    // the size chosen below.
                    Camera.Parameters parameters = camera.getParameters();

                    //获取支持的拍摄尺寸，初始化
                    List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
                    int supportedPictureSizes = sizeList.size();

                    for (int i = 0; i < supportedPictureSizes; i++) {
                        LogUtil.d(TAG, "SupportedPictureSizes: " + sizeList.get(i).width + "x" + sizeList.get(i).height);
                    }

                    //获取支持的预览尺寸，初始化
                    List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
                    int supportedPreviewSizes = previewSizeList.size();

                    for (int i = 0; i < supportedPreviewSizes; i++) {
                        LogUtil.d(TAG, "SupportedPreviewSizes: " + previewSizeList.get(i).width + "x" + previewSizeList.get(i).height);
                    }

                    // Default to 25 frames per second when no rate is configured
                    if(this.parameters.getPreviewFrameRate() <= 0){
                        this.parameters.setPreviewFrameRate(25);
                    }
                    parameters.setPreviewFrameRate(this.parameters.getPreviewFrameRate());
                    // Defaults are written back into the shared parameters, so onPreviewFrame
                    // later reports the same 640x480 the device was given.
                    if(this.parameters.getPreViewWidth()<=0 || this.parameters.getPreViewHeigh() <= 0){
                        this.parameters.setPreViewWidth(640);
                        this.parameters.setPreViewHeigh(480);
                    }
                    parameters.setPreviewSize(this.parameters.getPreViewWidth(), this.parameters.getPreViewHeigh());

                    // A size or rate the device rejects makes this throw RuntimeException; the
                    // catch then releases the camera and leaves the field null.
                    camera.setParameters(parameters);
                } catch (final RuntimeException e) {
                    if (camera != null) {
                        camera.release();
                    }
                    camera = null;
                    LogUtil.e(TAG, "Camera failed to open: " + e.getLocalizedMessage() + " camIdx:" + camIdx);
                }
            }
        }
        return camera;
    }

    /**
     * Each step sits in its own try, so a failure in one still lets the later steps, including
     * release, run.
     */
    private void closeLocalCamera() {
        try {
            if (camera != null) {
                camera.cancelAutoFocus();
            }
        } catch (Exception exception) {
            LogUtil.e(TAG, "closeCamera: Exception while cancelAutofocus->" + exception.getMessage());
            exception.printStackTrace();
        }

        // Release  Camera
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
            }
        } catch (Exception exception) {
            LogUtil.e(TAG, "closeCamera: Exception while resetting preview callback->" + exception.getMessage());
            exception.printStackTrace();
        }

        try {
            if (camera != null) {
                camera.stopPreview();
            }
        } catch (Exception exception) {
            LogUtil.e(TAG, "closeCamera: Exception while stopping preview->" + exception.getMessage());
            exception.printStackTrace();
        }

        try {
            if (camera != null) {
                camera.release();
            }
            // Cleared only when release returns normally; if release throws, the field keeps the
            // old camera.
            camera = null;
        } catch (Exception exception) {
            LogUtil.e(TAG, "closeCamera: Exception while releasing camera->" + exception.getMessage());
            exception.printStackTrace();
        }
    }

    // This method start the preview of Camera,and also set the preview callback.
    private void startPreview() {
        try {
            if (camera != null) {
                camera.startPreview();
                camera.setPreviewCallback(this); //Set the preview callback object and begin capturing preview images
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "startPreview: Exception->" + e.getMessage());
            e.printStackTrace();
        }
    }

    //This method stop the preview of Camera.
    private void stopPreview() {
        try {
            if (camera != null) {
                camera.stopPreview();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "stopPreview: Exception->" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Applies auto focus and video stabilization only where the device lists support for them. Any
     * exception is printed, and the camera keeps its previous settings.
     */
    private void setAutofocusMode() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if (parameters.isVideoStabilizationSupported()) {
                parameters.setVideoStabilization(true);
            }
            if (camera != null) {
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        if (iCameraCallBack != null) {
            CameraDataBean cameraDataBean = new CameraDataBean();
            cameraDataBean.setFormat("YUV420SP");
            cameraDataBean.setWidth(parameters.getPreViewWidth());
            cameraDataBean.setHeight(parameters.getPreViewHeigh());
            cameraDataBean.setData(bytes);
            cameraDataBean.setDataLen(bytes.length);
            iCameraCallBack.onPreviewFrame(cameraDataBean);
        }
    }

    // Open/Close 闪光灯
    public void openFlashLight() {
        // Does nothing while no camera is held; any failure from the device is printed and
        // ignored, and the same holds for closeFlashLight.
        if (camera != null) {
            try {
                Camera.Parameters mParams = camera.getParameters();
                mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(mParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void closeFlashLight() {
        if (camera != null) {
            try {
                Camera.Parameters mParams = camera.getParameters();
                mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(mParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Given Surface Size,return best Size of Camera
     * 根据预览的mSurface尺寸大小,返回与之匹配的Camera最优尺寸
     *
     * @param sizes   相机支持的拍摄size
     * @param sizes2  相机支持的预览size
     * @param w       可用显示容器宽
     * @param h       可用显示容器高
     * @return the size closest in height to h that is also in sizes2, or null
     */
    public static Camera.Size getOptimalVideoSize(List<Camera.Size> sizes,
                                                  List<Camera.Size> sizes2, int w, int h) {
        // When h is zero the ratio is infinite, so every size fails the aspect check and only the
        // fallback pass runs.
        double aspectRatio = (double) w / h;
        double ASPECT_TOLERANCE = 0.1;
        if (sizes == null) {
            sizes = sizes2;
        }
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Example: w=1280 and h=720 give a ratio of 1.778. From 1920x1080, 1280x720 and 640x480,
        // the 4:3 size is skipped and 1280x720 wins with a height difference of 0, provided sizes2
        // contains it.
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - aspectRatio) > ASPECT_TOLERANCE)
                continue;
            // Strict less-than keeps the earliest size on ties; contains matches on width and
            // height through Camera.Size equality.
            if (Math.abs(size.height - h) < minDiff && sizes2.contains(size)) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }
        // No size matches the aspect ratio; ignore the requirement.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff && sizes2.contains(size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size .height - h);
                }
            }
        }
        // Null when no candidate also appears in sizes2.
        return optimalSize;
    }
}
