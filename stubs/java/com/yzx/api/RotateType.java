/*
 * Stand-in for com.yzx.api.RotateType of the UCS (云之讯) cloud call SDK, which no registry serves:
 * the rotation of the camera picture (only the one the app uses).
 */
package com.yzx.api;

public enum RotateType {
    RETATE_0
}
