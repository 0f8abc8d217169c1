/*
 * Stand-in for com.yzx.api.UCSCall of the UCS (云之讯) cloud call SDK, which no registry serves.
 * There is no UCS cloud here, so no call ever comes in or goes up: answering or hanging up ends in
 * onHangUp of the CallStateListeners with a failure reason, asynchronously on the main thread. The
 * camera, audio and bitrate settings of a call have no call to act on.
 */
package com.yzx.api;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.yzx.listenerInterface.CallStateListener;
import com.yzxtcp.data.UcsReason;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCSCall {
    // this stand-in's own code: there is no call (no UCS server)
    private static final int NO_CALL = -1;
    private static final List<CallStateListener> listeners = new CopyOnWriteArrayList<>();

    public static void addCallStateListener(CallStateListener listener) {
        listeners.add(listener);
    }

    public static void answer(String callId) {
        callEnded(callId, "no incoming call to answer");
    }

    public static void hangUp(String callId) {
        callEnded(callId, "no call to hang up");
    }

    private static void callEnded(final String callId, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (CallStateListener listener : listeners) {
                    listener.onHangUp(callId, new UcsReason(NO_CALL, msg));
                }
            }
        });
    }

    public static int getCameraNum() {
        return Camera.getNumberOfCameras();
    }

    public static void initCameraConfig(Context context, ViewGroup localLayout, ViewGroup remoteLayout) {
    }

    public static void setCameraPreViewStatu(Context context, boolean enable) {
    }

    public static void setExtAudioTransEnable(Context context, boolean enable) {
    }

    public static void set720pEnable(boolean enable) {
    }

    public static void setVideoBitrate(int start, int max, int min) {
    }

    public static void setSpeakerphone(Context context, boolean on) {
    }

    public static void setMicMute(boolean mute) {
    }

    public static void stopRinging(Context context) {
    }

    public static void switchCameraDevice(int cameraIndex, RotateType rotate) {
    }

    public static void refreshCamera(UCSCameraType cameraType, UCSFrameType frameType) {
    }
}
