/*
 * Holds one face detection result: whether a face was found and its recognised name, readable
 * through public fields or the accessors.
 */
package com.taltavik.rvs.streamer.bean;

public class FaceResult {

	/**
	 * 是否检测到人脸
	 */
	public boolean isDetected;
	/**
	 * 人脸识别到的名称
	 */
	public String faceName;
	public boolean isDetected() {
		return isDetected;
	}
	public void setDetected(boolean isDetected) {
		this.isDetected = isDetected;
	}
	public String getFaceName() {
		return faceName;
	}
	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}
	
	
}
