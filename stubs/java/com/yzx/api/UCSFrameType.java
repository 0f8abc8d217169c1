/*
 * Stand-in for com.yzx.api.UCSFrameType of the UCS (云之讯) cloud call SDK, which no registry serves:
 * the frame mode of a video picture (only the one the app uses).
 */
package com.yzx.api;

public enum UCSFrameType {
    ORIGINAL
}
