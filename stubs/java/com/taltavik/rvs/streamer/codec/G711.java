/*
 * Stand-in for com.taltavik.rvs.streamer.codec.G711
 * of the RVS remote-video streaming SDK, which no registry serves:
 * G.711 u-law decoding of one sample (ITU-T G.711, as in the reference g711.c). The project's own
 * com.rensanex.general.audio.G711 works on whole frames, so this one sample is decoded here.
 */
package com.taltavik.rvs.streamer.codec;

public class G711 {

	public static int ulaw2linear(byte uVal) {
		int u = ~uVal & 0xff;
		int t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
		return (u & 0x80) != 0 ? (0x84 - t) : (t - 0x84);
	}
}
