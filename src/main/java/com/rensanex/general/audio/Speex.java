package com.rensanex.general.audio;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.utils.ChangNumUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Speex类对Speex库的回声消除接口进行封装.
 */
public class Speex {
	
	private static final String TAG = "Speex";
	
	/**
	 * Request codes passed to speexEchoCtl.
	 */
	public static final int SPEEX_ECHO_GET_SAMPLING_RATE = 25;
	public static final int SPEEX_ECHO_SET_SAMPLING_RATE = 24;
	public static final int SPEEX_ECHO_GET_FRAME_SIZE = 3;	
	// loading libspeex.so library
	static {
		System.loadLibrary("speex");
	}

	/**
	 * Speex echo cancellation on byte PCM data.
	 * @param pcm audio data receive from the local device microphone
	 * @param echo audio data played from the local device
	 * @param processed audio data returned with echo removed
	 */
	public static void speexEchoCancel(byte pcm[],byte echo[],short processed[]){
		
		// The echo state must already be initialized with speexEchoStateInit, as speexTest does.
		// Array lengths must match the frame size given there.
		short [] pcmShort = ChangNumUtils.Bytes2Shorts(pcm);
		short [] echoShort = ChangNumUtils.Bytes2Shorts(echo);
		speexEchoCancellation(pcmShort,echoShort,processed);
	}
	
	/**
	 * Runs echo cancellation over a recorded file and a reference file and writes the result.
	 * @param rec microphone recording file
	 * @param play reference (played) audio file
	 * @param out output file
	 */
	public static void speexTest(String rec,String play,String out){
		byte []mic = new byte[256];
		byte []ref = new byte[256];
		short [] micShort;
		short [] refShort;
		int refLen = 0;
		short []outShort = new short[128];
		LogUtil.d(TAG, "SpeexTest...");
		// Frame of 128 samples with a 256-sample filter at 8000 Hz, i.e. 16 ms per frame. The byte
		// buffers are 256 because each 16-bit sample takes two bytes.
		speexEchoStateInit(128, 256, 8000);
		try {
			FileInputStream micStream = new FileInputStream(new File(rec));
			FileInputStream refStream = new FileInputStream(new File(play));
			FileOutputStream outStream = new FileOutputStream(new File(out));
			// Stops at the first short read from either file. A trailing partial frame is dropped,
			// and the output is no longer than the shorter input rounded down to 256 bytes.
			while(micStream.read(mic, 0, 256) == 256){
				micShort = ChangNumUtils.Bytes2Shorts(mic);
				if((refLen = refStream.read(ref, 0, 256)) == 256 ){
					refShort = ChangNumUtils.Bytes2Shorts(ref);
					LogUtil.d(TAG, "len:"+refLen+"data:"+refShort.length);
					speexEchoCancellation(micShort,refShort,outShort);
					outStream.write(ChangNumUtils.Shorts2Bytes(outShort));
				}else{
					break;
				}
				
			}
			// Each run initializes and destroys its own echo state.
			speexEchoStateDestory();
			micStream.close();
			refStream.close();
			outStream.close();
			LogUtil.d(TAG, "speexEchoCancellation done!...");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Gets the version of the Speex library.
	 * @return speex version
	 */
	public static native String getVersion();

	/**
	 * Initializes the Speex echo cancellation state.
	 */
	public static native void speexEchoStateInit(int frameSize,
			int filterLength, int sampleRate);

	/**
	 * Resets the Speex echo cancellation state.
	 */
	public static native void speexEchoStateReset();

	/**
	 * Destroys the Speex echo cancellation state.
	 */
	public static native void speexEchoStateDestory();

	/**
	 * The core echo cancellation method.
	 */
	public static native void speexEchoCancellation(short[] pcm,
			short[] echo, short[] processed);

	/**
	 * Gets or sets echo canceller parameters such as the sampling rate.
	 */
	public static native int speexEchoCtl(int request, int value);
	
}
