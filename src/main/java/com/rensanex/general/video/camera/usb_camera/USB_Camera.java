/*
 * Captures frames from a USB camera through native methods and pushes them to the CameraModule
 * callback from one background thread started in the constructor. openCamera prepares the device
 * at 1280x720 and wakes the thread. closeCamera clears captureFlag and stops the device, and
 * destory also clears runFlag so the thread returns. The thread and the public methods coordinate
 * only through these flags and through wait and notify on the thread object.
 */
package com.rensanex.general.video.camera.usb_camera;

import com.rensanex.general.video.camera.CameraDataBean;
import com.rensanex.general.video.camera.CameraModule;

public class USB_Camera extends CameraModule {
    private final String TAG = USB_Camera.class.getSimpleName();

    static {
        // Runs once at class initialization and supplies the native methods declared below.
        System.loadLibrary("UVC");
    }

    static final int VIDEO_WIDTH = 1280;
    static final int VIDEO_HEIGHT = 720;

    private int cameraId = 0;
    private int cameraBase = 0;
    private boolean cameraExists = false;

    private Thread thread = null;
    /**
     * runFlag keeps the thread alive until destory; captureFlag switches it between reading frames
     * and waiting.
     */
    private boolean runFlag = true;
    private boolean captureFlag = false;
    private boolean openFlag = false;

    public USB_Camera() {
        // Capture loop: reads frames while capturing, otherwise waits to be notified
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (runFlag) {
                    while (captureFlag) {
                        // A fresh array of 1280*720*2 = 1843200 bytes is made for every read.
                        // dataLen reports that full length, not the count processCamera returns.
                        byte[] buffer = new byte[VIDEO_WIDTH*VIDEO_HEIGHT*2];
                        if(processCamera(buffer) > 0) {
                            if (iCameraCallBack != null) {
                                CameraDataBean cameraDataBean = new CameraDataBean();
                                cameraDataBean.setFormat("YUV420SP");
                                cameraDataBean.setWidth(VIDEO_WIDTH);
                                cameraDataBean.setHeight(VIDEO_HEIGHT);
                                cameraDataBean.setData(buffer);
                                cameraDataBean.setDataLen(buffer.length);
                                iCameraCallBack.onPreviewFrame(cameraDataBean);
                            }
                        }
                    }
                    try {
                        synchronized (thread){
                            // Re-checking both flags sends the thread back to waiting if it wakes
                            // with nothing changed.
                            while (runFlag && !captureFlag) {
                                thread.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    public boolean openCamera() {
        if (!openFlag) {
            openFlag = true;

            // Any result except -1 counts as success; capture is enabled only after the device is
            // prepared.
            if (prepareCameraWithBase(cameraId, cameraBase, VIDEO_WIDTH, VIDEO_HEIGHT) != -1) {
                cameraExists = true;
                synchronized (thread) {
                    captureFlag = true;
                    thread.notify();
                }
            } else {
                openFlag = false;
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean closeCamera() {
        if (openFlag) {
            openFlag = false;
            // The capture loop exits after its current read and then waits.
            captureFlag = false;
            stopCamera();
        }
        return true;
    }

    @Override
    public void destory() {
        closeCamera();
        runFlag = false;
        captureFlag = false;
        // Wakes the waiting thread so it sees runFlag false and returns; the thread cannot be
        // restarted afterwards.
        synchronized (thread) {
            thread.notify();
        }
    }

    @Override
    public boolean checkCamera() {
        // No device probe is made.
        return true;
    }

    public native int prepareCamera(int videoid, int width, int height);

    public native int prepareCameraWithBase(int videoid, int camera_base, int width, int height);

    public native int processCamera(byte[] frame);

    public native void stopCamera();

}
