/*
 * Stand-in for com.taltavik.rvs.streamer.Streamer
 * of the RVS remote-video streaming SDK, which no registry serves.
 * The streamer is the device's link to the RVS cloud, and there is no cloud here: it hands out its
 * Media and Command, through which no viewer ever connects, and its settings have no cloud to use them.
 */
package com.taltavik.rvs.streamer;

import com.taltavik.rvs.streamer.param.Capacity;

public class Streamer {
	private static Streamer streamer = null;
	private final Media media = new Media();
	private final Command command = new Command();

	private Streamer() {
	}

	public static synchronized Streamer getStreamer() {
		if (streamer == null) {
			streamer = new Streamer();
		}
		return streamer;
	}

	public Media getMedia() {
		return media;
	}

	public Command getCommand() {
		return command;
	}

	public void setCapacity(Capacity capacity) {
	}

	public void setUserNameAndPwd(String userName, String password) {
	}
}
