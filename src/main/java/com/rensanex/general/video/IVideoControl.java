/*
 * Declares the hardware hooks VideoServer calls for brightness readings, the fill light, the
 * camera reset flag, and the video angle, mode and night threshold.
 */
package com.rensanex.general.video;

public interface IVideoControl {

	public int getBrightness();
	
    public int setCameraRestFlag(int resetFlag);
    
	public void flashLightControl(boolean onOff);

	public int setVideoAngle( int angle );
	
	public int getVideoAngle();
	
	public int setVideoModel( int model );
	
	public int getVideoModel();
	
	public int setVideoNightThreshold( int threshold );
	
	public int getVideoNightThreshold();
}
