/*
 * Stand-in for com.taltavik.rvs.streamer.util.RotateUtil
 * of the RVS remote-video streaming SDK, which no registry serves:
 * turns a YUV420 camera frame clockwise by quarter turns (mode 1: 90, 2: 180, 3: 270 degrees; the
 * service's "flip" adds a half turn). format 1 is NV21 (Y plane, then interleaved V/U pairs), format 2
 * is YV12 (Y plane, then the V plane and the U plane).
 */
package com.taltavik.rvs.streamer.util;

public class RotateUtil {

	public static byte[] rotate(byte[] data, int format, int width, int height, int mode) {
		byte[] out = new byte[data.length];
		int ySize = width * height;
		int cw = width / 2;
		int ch = height / 2;
		rotatePlane(data, 0, out, 0, width, height, 1, mode);
		if (format == 1) {
			rotatePlane(data, ySize, out, ySize, cw, ch, 2, mode);
		} else {
			rotatePlane(data, ySize, out, ySize, cw, ch, 1, mode);
			rotatePlane(data, ySize + cw * ch, out, ySize + cw * ch, cw, ch, 1, mode);
		}
		return out;
	}

	// w x h elements of es bytes from src+srcOff, turned clockwise by turns quarter turns into dst+dstOff
	private static void rotatePlane(byte[] src, int srcOff, byte[] dst, int dstOff, int w, int h, int es, int turns) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int d;
				if (turns == 1) {
					d = x * h + (h - 1 - y);
				} else if (turns == 2) {
					d = (h - 1 - y) * w + (w - 1 - x);
				} else {
					d = (w - 1 - x) * h + y;
				}
				int s = (y * w + x) * es;
				for (int k = 0; k < es; k++) {
					dst[dstOff + d * es + k] = src[srcOff + s + k];
				}
			}
		}
	}
}
