/*
 * Carries one chunk of audio: a format label, a byte buffer and a byte count. The buffer is stored
 * by reference, not copied.
 */
package com.rensanex.general.audio;

public class AudioFrameData {
	private String audioFormat;
	private byte[] buff;
	/**
	 * Stored as given, with no check against buff.length.
	 */
	private int len;

	public AudioFrameData(String audioFormat, byte[] buff, int len)
	{
		this.audioFormat = audioFormat;
		this.buff = buff;
		this.len = len;
	}

	public String getAudioFormat() {
		return audioFormat;
	}

	public void setAudioFormat(String audioFormat) {
		this.audioFormat = audioFormat;
	}

	public byte[] getBuff() {
		return buff;
	}

	public void setBuff(byte[] buff) {
		this.buff = buff;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

}
