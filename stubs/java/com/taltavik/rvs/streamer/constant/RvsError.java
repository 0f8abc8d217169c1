/*
 * Stand-in for com.taltavik.rvs.streamer.constant.RvsError
 * of the RVS remote-video streaming SDK, which no registry serves:
 * the error description given with RvsInternal.AvsCidCallback. Nothing in the app asks for a cid, so
 * no error is ever given and the app names none.
 */
package com.taltavik.rvs.streamer.constant;

public enum RvsError {
}
