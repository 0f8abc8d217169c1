/*
 * Echo canceller backed by a native library: start initializes it once, echoCancellation feeds
 * microphone and reference PCM bytes as 16-bit samples, and stop shuts it down; startFlag gates
 * all three.
 */
package com.rensanex.general.audio;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.utils.ChangNumUtils;

public class Speechenhancement implements IEchoCancellation {
	static {
		System.loadLibrary("myspeechenhancement");
	}
	private String i2cDevNote = "/dev/i2c-2";
	private final String TAG = Speechenhancement.class.getSimpleName();
	/**
	 * Holds the native Start result; -1 means not started, and any negative value blocks
	 * processing.
	 */
	private int startFlag = -1;
	private int count = 0;
	private int training = 80;
	private Object lock = new Object();
	@Override
	public int start(int sampleRate) {
		synchronized (lock) {
			if(startFlag == -1){
				LogUtil.d(TAG,"start echo cancel...");
				count = 0;
				startFlag = Start(training, 2, sampleRate, 0, i2cDevNote);
				LogUtil.d(TAG,"init result-->"+startFlag);
			}
			return startFlag;
		}
	}

	@Override
	public int echoCancellation(byte[] mic, byte[] ref, short[] out) {
		synchronized (lock) {
			if(startFlag>=0){
				short[] mic_s = ChangNumUtils.Bytes2Shorts(mic);
				short[] ref_s = ChangNumUtils.Bytes2Shorts(ref);
				ProcessData(mic_s, ref_s);
				// Copies ref_s.length samples from mic_s after ProcessData, so out must hold at
				// least that many.
				System.arraycopy(mic_s, 0, out, 0, ref_s.length);
			}
			return 0;
		}
	}

	@Override
	public void stop() {
		synchronized (lock) {
			if(startFlag>=0){
				LogUtil.d(TAG,"stop echo cancel...");
				startFlag = -1;
				Stop() ;
			}
		}
	}
	/**
	 * Only read by start, so a new value applies after the next stop and start.
	 */
	public void setTraining(int training) {
		this.training = training;
	}
	public int getTraining() {
		return training;
	}
    private native int  Start (int training, int mode, int sampleRate, int channels,String i2cDevNote);
    private native int  ProcessData (short micBuf[], short refBuf[]) ;
    private native void Stop () ;

}
