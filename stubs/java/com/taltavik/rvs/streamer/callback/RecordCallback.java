/*
 * Stand-in for com.taltavik.rvs.streamer.callback.RecordCallback
 * of the RVS remote-video streaming SDK, which no registry serves:
 * the state and errors of a recording.
 */
package com.taltavik.rvs.streamer.callback;

import com.taltavik.rvs.streamer.constant.RvsRecordState;
import com.taltavik.rvs.streamer.constant.RvsRecordType;

public interface RecordCallback {

	void onRecordState(RvsRecordType type, RvsRecordState state);

	void onRecordError(int type, int code);
}
