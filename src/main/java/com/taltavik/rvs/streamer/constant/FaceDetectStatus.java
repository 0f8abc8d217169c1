/*
 * Maps motion and face detection status codes to named values and back.
 */
package com.taltavik.rvs.streamer.constant;

public enum  FaceDetectStatus {
	
	MOTION_CLOSE(0),
	MOTION_HAPPEN(1),
	MOTION_HUMAN(2),
	MOTION_UNKNOWN_FACE(4),
	MOTION_FRIEND_FACE(8),
	MOTION_FACE(12);
	
	private int value;

    FaceDetectStatus(int val){
        this.value = val;
    }

    public int intValue(){
        return value;
    }
    
    /**
     * Only exact codes match; although 12 equals 4 | 8, a combined code such as 3 or 6 is not
     * decoded and falls back to MOTION_CLOSE.
     */
    public static  FaceDetectStatus vauleOfInt(int val){
    	switch (val) {
		case 0:
			return MOTION_CLOSE;
			
		case 1:
			return MOTION_HAPPEN;
			
		case 2:
			return MOTION_HUMAN;
			
		case 4:
			return MOTION_UNKNOWN_FACE;
			
		case 8:
			return MOTION_FRIEND_FACE;
			
		case 12:
			return MOTION_FACE;

		default:
			return MOTION_CLOSE;
		}
    }
}
