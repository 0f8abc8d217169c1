/*
 * Holds settings for feeding externally supplied video frames into capture; by default this is off
 * and the format constant is H264.
 */
package com.gl.softphone;

public class VideoExternalCapturerConfig {
    public static final int VIE_EXTERNAL_CAPTURE_FORMAT_I420  = 0;
    public static final int VIE_EXTERNAL_CAPTURE_FORMAT_H264  = 1;

    public boolean useExternalCapturer = false;  //是否使用外部视频数据
    public int externalFormat = VIE_EXTERNAL_CAPTURE_FORMAT_H264; //外部数据的视频格式
}
