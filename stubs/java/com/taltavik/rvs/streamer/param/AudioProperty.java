/*
 * Stand-in for com.taltavik.rvs.streamer.param.AudioProperty
 * of the RVS remote-video streaming SDK, which no registry serves:
 * the microphone stream's sample rate, channels, sample size and codec, given to Media.setMicProperty.
 */
package com.taltavik.rvs.streamer.param;

import com.taltavik.rvs.streamer.codec.AudioType;

public class AudioProperty {
	private int sampleRate;
	private int channels;
	private int bitsPerSample;
	private AudioType audioType;

	public AudioProperty(int sampleRate, int channels, int bitsPerSample, AudioType audioType) {
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.bitsPerSample = bitsPerSample;
		this.audioType = audioType;
	}
}
