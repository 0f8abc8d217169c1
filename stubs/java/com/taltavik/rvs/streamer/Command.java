/*
 * Stand-in for com.taltavik.rvs.streamer.Command
 * of the RVS remote-video streaming SDK, which no registry serves.
 * Command passes a cloud viewer's commands to the device and its results back. There is no cloud
 * here, so no command ever comes and no result has anyone to go to.
 */
package com.taltavik.rvs.streamer;

import com.taltavik.rvs.streamer.callback.CommandCallback;
import com.taltavik.rvs.streamer.callback.CustomDataRecvCallback;

public class Command {

	public enum ResultCode {
		OK, UNSUPPORT
	}

	Command() {
	}

	public void setCallback(CommandCallback callback) {
	}

	public void setCustomDataRecvCallback(CustomDataRecvCallback callback) {
	}

	public void submitProcessResult(long cid, long sessionId, int msgId, ResultCode code) {
	}
}
