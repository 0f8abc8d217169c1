/*
 * Door driver contract: open a door, read its state and set its unlock time.
 */
package com.rensanex.general.door_control_interface;

public interface IUnlockInterface {
    boolean openDoor(int doorId);

    int getDoorState(int doorId);

    boolean setUnlockTime(int doorId, int unlockTime);

}
