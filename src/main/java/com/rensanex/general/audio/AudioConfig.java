/*
 * Holds five equalizer band gains, stored as shorts, for 60 Hz up to 14 kHz, each with a built-in
 * default. getInstance reads a JSON text file from storage once and parses it with Gson into the
 * cached instance. setInstance replaces that cache directly. If the file is missing, unreadable or
 * empty, a fresh default object is returned but not cached, so the file is tried again on the next
 * call.
 */
package com.rensanex.general.audio;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class AudioConfig {
	private static AudioConfig instance = null;
	
	/**60HZ增益*/
	private short band60Hz = 300;
	/**230HZ增益*/
	private short band230Hz = 600;
    /**910HZ增益*/
	private short band910Hz = -200;
    /**3600HZ增益*/
	private short band3600Hz = 1000;
    /**14000HZ增益*/
	private short band14000Hz = 1000;
	

	private AudioConfig(){

	}
	
	public static AudioConfig getInstance(){
		if (instance == null) {
			try {
				StringBuilder sb = new StringBuilder();
				FileInputStream is = new FileInputStream("mnt/sdcard/audiocfg.txt");
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String line = null;
				while ((line = br.readLine()) != null) {
					line = line.trim();
					// Lines are trimmed and joined with no separator, which leaves the JSON text
					// intact.
					sb.append(line);
				}

				br.close();
				
				String strHash = sb.toString();
				
				// Gson uses the private no-argument constructor, so bands absent from the JSON
				// keep the defaults declared above.
				AudioConfig mAudioConfig = new Gson().fromJson(strHash, AudioConfig.class);
				// An empty file yields null from Gson; the defaults are used and nothing is
				// cached.
				if (mAudioConfig == null) {
					return new AudioConfig();
				}
				instance = mAudioConfig;
			} catch (Exception e) {
				e.printStackTrace();
				return new AudioConfig();
			}

		}

		return instance;
	}
	
	public static void setInstance(AudioConfig instance) {
		AudioConfig.instance = instance;
	}

	
	public short getBand60Hz() {
		return band60Hz;
	}

	public void setBand60Hz(short band60Hz) {
		this.band60Hz = band60Hz;
	}

	public short getBand230Hz() {
		return band230Hz;
	}

	public void setBand230Hz(short band230Hz) {
		this.band230Hz = band230Hz;
	}

	public short getBand910Hz() {
		return band910Hz;
	}

	public void setBand910Hz(short band910Hz) {
		this.band910Hz = band910Hz;
	}

	public short getBand3600Hz() {
		return band3600Hz;
	}

	public void setBand3600Hz(short band3600Hz) {
		this.band3600Hz = band3600Hz;
	}

	public short getBand14000Hz() {
		return band14000Hz;
	}

	public void setBand14000Hz(short band14000Hz) {
		this.band14000Hz = band14000Hz;
	}

	
}
