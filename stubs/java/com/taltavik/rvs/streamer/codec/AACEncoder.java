/*
 * Stand-in for com.taltavik.rvs.streamer.codec.AACEncoder
 * of the RVS remote-video streaming SDK, which no registry serves.
 * Its AAC frames go only to the cloud's audio channel, and there is no cloud here: it takes the PCM
 * and produces nothing.
 */
package com.taltavik.rvs.streamer.codec;

public class AACEncoder {

	public static void init(int bitrate, int channels, int sampleRate, int bitsPerSample) {
	}

	public static void writeAudioData(long audioChannel, short[] pcm, int length) {
	}

	public static void destroy() {
	}
}
