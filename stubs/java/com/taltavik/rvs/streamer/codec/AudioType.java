/*
 * Stand-in for com.taltavik.rvs.streamer.codec.AudioType
 * of the RVS remote-video streaming SDK, which no registry serves:
 * the codec of the microphone stream (only the one the app uses).
 */
package com.taltavik.rvs.streamer.codec;

public enum AudioType {
	AAC
}
