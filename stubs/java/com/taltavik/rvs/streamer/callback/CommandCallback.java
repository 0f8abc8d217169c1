/*
 * Stand-in for com.taltavik.rvs.streamer.callback.CommandCallback
 * of the RVS remote-video streaming SDK, which no registry serves:
 * the commands of a cloud viewer; each is answered with Command.submitProcessResult.
 */
package com.taltavik.rvs.streamer.callback;

public interface CommandCallback {

	void onSetUserInfo(String userId, String password);

	void onSetStreamQuality(long cid, long sessionId, int msgId, int level, int idrReset, int streamIndex,
			int videoResolution, int streamQuality, int res);

	void onSwitchFrontRearCamera(long cid, long sessionId, int msgId);

	void onSwitchTorch(long cid, long sessionId, int msgId);

	void onPTZorMove(long cid, int direction, int speed, int stepNumber, int stepLength, int time);
}
