/*
 * Maps session connection states to codes 2 and 3, with INVALID carrying -1.
 */
package com.taltavik.rvs.streamer.constant;

@Deprecated
public enum RvsSessionState {
	
	CONNECTED(2),DISCONNECTED(3),INVALID(-1);;
	
	private int value;
	
	private RvsSessionState(int val){
		this.value = val;
	}
	
	public int intValue(){
		return value;
	}
	
	/**
	 * The explicit -1 case and the fallback return both give INVALID.
	 */
	public static RvsSessionState vauleOfInt(int val){
		switch (val) {
		case 2:
		    return CONNECTED;
		    
		case 3:
		    return DISCONNECTED;
		    
		case -1:
		    return INVALID;
		}
		return INVALID;
	}

}
