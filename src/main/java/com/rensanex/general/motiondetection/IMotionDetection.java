/*
 * Declares motion detection on an RGB pixel array, plus access to a previous array.
 */
package com.rensanex.general.motiondetection;

public interface IMotionDetection {

    boolean detect(final int[] rgbValues, final int width, final int height);

    int[] getPrevious();

}
