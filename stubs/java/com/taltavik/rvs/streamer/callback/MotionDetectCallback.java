/*
 * Stand-in for com.taltavik.rvs.streamer.callback.MotionDetectCallback
 * of the RVS remote-video streaming SDK, which no registry serves:
 * the state of the SDK's motion detection.
 */
package com.taltavik.rvs.streamer.callback;

import com.taltavik.rvs.streamer.constant.MotionDetectState;

public interface MotionDetectCallback {

	void onMotionDetectState(MotionDetectState state);
}
