/*
 * Wraps a native video encoder and a time-watermark helper, whose handles are kept in a two-slot
 * array and passed to each native call. initEncoder must succeed before encodeYuv is called.
 * encodeYuv reuses one output frame and one result array. freeEncoder releases both handles
 * together.
 */
package com.taltavik.rvs.external;

public class NativeX264Encoder
{
    public final static int ImageFormat_I420 = 1;
    public final static int ImageFormat_YV12 = 2;
    public final static int ImageFormat_NV12 = 3;
    public final static int ImageFormat_NV21 = 4;

    public static class X264OutFrame {
        public byte[] frameData;
        public int frameSize;
        public boolean isKeyframe;
        public X264OutFrame(int width, int height) {
            // The buffer holds width*height*3/2 bytes, the size of one 4:2:0 YUV frame, and
            // receives the encoded output; 640x480 gives 460800 bytes.
            frameData = new byte[width * height * 3 / 2];
        }
    }

    // native handles: [0] encoder, [1] watermark
    private long[] out = new long[2];

    private X264OutFrame outFrame;
    private int[] outFrameParam;

    private boolean needIframe;
    
    public boolean initEncoder(int width, int height, int bitrate, int fps, int gop) {
        // init fills out with both native handles, and 0 means success. The output buffers are
        // allocated only in that case.
        int ret = init(width, height, bitrate, fps, gop, out);
        if (ret == 0) {
            outFrame = new X264OutFrame(width, height);
            outFrameParam = new int[1];
        }
        return ret == 0;
    }

    public X264OutFrame encodeYuv(byte[] yuv) {
        // The return value is the encoded length, and outFrameParam[0] comes back as 1 when the
        // frame is a keyframe.
        int enLen = encodeFrame(out[0], needIframe, yuv, outFrame.frameData, outFrameParam);
        outFrame.frameSize = enLen;
        outFrame.isKeyframe = (outFrameParam[0] == 1);
        // A keyframe request applies to this one frame only, so the flag is cleared after the
        // call.
        if(needIframe) {
            needIframe = false;
        }
        // The same object is returned on every call, so its data must be copied before the next
        // frame is encoded.
        return outFrame;
    }

    public void adjustParam(int i, int j) {
        adjustStreamQuality(out[0], i, j);
    }

    public void reqIframe() {
        needIframe = true;
    }

    public void setTimewatermarkFormat(String fmt, int pos) {
        setWatermarkTimeInfo(out[1], fmt, pos);
    }

    public void addTimewatermark(byte[] yuv) {
        addWatermarkOfTime(out[1], yuv);
    }

    public void freeEncoder() {
        destroy(out[0], out[1]);
    }

    private static native int init(int width, int heigh, int bitrate, int fps, int gop, long[] out);

    private static native int encodeFrame(long encoder, boolean forceKeyFrame, byte[] yuv, byte[] out, int[] keyFrame);

    private static native void setWatermarkTimeInfo(long watermark, String fmt, int pos);

    private static native void addWatermarkOfTime(long watermark, byte[] yuv);

    private static native int adjustStreamQuality(long encoder, int i, int j);

    private static native int destroy(long encoder, long watermark);
}
