/*
 * Stand-in for com.taltavik.rvs.streamer.constant.RvsRecordType
 * of the RVS remote-video streaming SDK, which no registry serves:
 * the kind of a recording in RecordCallback. Recordings are kept in the cloud, and there is none
 * here, so no recording is ever reported and the app names no kind.
 */
package com.taltavik.rvs.streamer.constant;

public enum RvsRecordType {
}
