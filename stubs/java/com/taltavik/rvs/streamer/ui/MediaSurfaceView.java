/*
 * Stand-in for com.taltavik.rvs.streamer.ui.MediaSurfaceView
 * of the RVS remote-video streaming SDK, which no registry serves
 * (the SDK's camera preview view). The app uses only its video sizes.
 */
package com.taltavik.rvs.streamer.ui;

public class MediaSurfaceView {

	public enum VideoSize {
		VIDEO_320P, VIDEO_480P, VIDEO_720P, VIDEO_1080P;

		/** width and height of a size */
		public static int[] getVideoSize(VideoSize size) {
			switch (size) {
			case VIDEO_320P:
				return new int[] { 320, 240 };
			case VIDEO_720P:
				return new int[] { 1280, 720 };
			case VIDEO_1080P:
				return new int[] { 1920, 1080 };
			case VIDEO_480P:
			default:
				return new int[] { 640, 480 };
			}
		}
	}
}
