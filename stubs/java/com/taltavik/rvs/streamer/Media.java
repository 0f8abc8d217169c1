/*
 * Stand-in for com.taltavik.rvs.streamer.Media
 * of the RVS remote-video streaming SDK, which no registry serves.
 * Media carries the camera and microphone streams to cloud viewers and their audio back. There is no
 * cloud here, so no viewer ever connects: no callback is ever called, there is no write channel (0),
 * no viewer audio comes in (0 bytes), frames written are dropped, and a cloud recording cannot start
 * (false).
 */
package com.taltavik.rvs.streamer;

import com.taltavik.rvs.streamer.callback.AudioCallback;
import com.taltavik.rvs.streamer.callback.MediaChannelListener;
import com.taltavik.rvs.streamer.callback.MotionDetectCallback;
import com.taltavik.rvs.streamer.callback.MotionDetectSettingsCallback;
import com.taltavik.rvs.streamer.callback.RecordCallback;
import com.taltavik.rvs.streamer.callback.RevAudioCallback;
import com.taltavik.rvs.streamer.callback.TimeRecordSettingsCallback;
import com.taltavik.rvs.streamer.callback.VideoCallback;
import com.taltavik.rvs.streamer.param.AudioProperty;
import com.taltavik.rvs.streamer.param.CameraCapacity;
import com.taltavik.rvs.streamer.param.StreamProperty;

public class Media {

	Media() {
	}

	public void setVideoCallback(VideoCallback callback) {
	}

	public void setAudioCallback(AudioCallback callback) {
	}

	public void setChannelLister(MediaChannelListener listener) {
	}

	public void setRecordCallback(RecordCallback callback) {
	}

	public void setRevAudioCallback(RevAudioCallback callback) {
	}

	public void setMotionDetectCallback(MotionDetectCallback callback) {
	}

	public void setRecordSettingsCallback(TimeRecordSettingsCallback callback) {
	}

	public void setMotionDetectSettingsCallback(MotionDetectSettingsCallback callback) {
	}

	public void setCameraCapacity(CameraCapacity capacity) {
	}

	public void setCameraStreamProperty(StreamProperty property) {
	}

	public void setMicProperty(AudioProperty property) {
	}

	public long getVideoWriteChannel() {
		return 0;
	}

	public long getAudioWriteChannel() {
		return 0;
	}

	public int getRevAudioData(long audioStream, byte[] data) {
		return 0;
	}

	public void closeRevAudioStream(long audioStream) {
	}

	public void writeYUVData(byte[] yuv, int offset, int length) {
	}

	public void addTimewatermark(byte[] yuv, int width, int height) {
	}

	public boolean startCustomRecord(int camIndex, int streamIndex) {
		return false;
	}

	public boolean stopCustomRecord(int camIndex, int streamIndex) {
		return false;
	}
}
