/*
 * Stand-in for com.yzx.api.UCSCameraType of the UCS (云之讯) cloud call SDK, which no registry serves:
 * which video pictures of a call to refresh.
 */
package com.yzx.api;

public enum UCSCameraType {
    LOCALCAMERA,
    ALL
}
