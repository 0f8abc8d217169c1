/*
 * Stand-in for com.taltavik.rvs.audio.AudioIOHandler
 * of the RVS remote-video streaming SDK, which no registry serves.
 * The handler records the microphone for a cloud viewer (onPcmOutput) and plays the viewer's audio
 * (onPcmInput), starting paused and resumed only when a viewer asks for audio. There is no cloud
 * here, so no viewer ever asks: it opens no audio device and calls its callback never.
 */
package com.taltavik.rvs.audio;

import android.content.Context;

public class AudioIOHandler {
	private static AudioIOHandler instance = null;

	public interface AuidoCallback {
		/** fills pcm with up to length samples to play; returns how many */
		int onPcmInput(short[] pcm, int length);

		/** length recorded samples in pcm */
		void onPcmOutput(short[] pcm, int length);
	}

	private AudioIOHandler() {
	}

	public static synchronized AudioIOHandler getInstance(Context context) {
		if (instance == null) {
			instance = new AudioIOHandler();
		}
		return instance;
	}

	public void setAuidoCallback(AuidoCallback callback, int inputSize, int outputSize) {
	}

	public void startAudio(boolean record, boolean play) {
	}

	public void resumeAudioRecord() {
	}

	public void pauseAudioRecord() {
	}

	public void resumeAudioPlay() {
	}

	public void pauseAudioPlay() {
	}

	public void releaseAudio() {
	}
}
