/*
 * Stand-in for com.taltavik.rvs.streamer.constant.MotionDetectState
 * of the RVS remote-video streaming SDK, which no registry serves:
 * the motion-detection states (only the one the app looks at).
 */
package com.taltavik.rvs.streamer.constant;

public enum MotionDetectState {

	/** 检测到移动 */
	MOTIONDECTED
}
