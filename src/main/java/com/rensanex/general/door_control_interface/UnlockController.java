/*
 * Checks a submitted key against the shared random-key list and, on a match, opens the door
 * through a pluggable IUnlockInterface delegate. Each match uses up one of the key's remaining
 * counts, and the key is deleted when its last use is spent. The class is a process-wide singleton
 * that also implements IUnlockInterface itself: it forwards openDoor, getDoorState and
 * setUnlockTime to the installed delegate and returns a failure value when none is set.
 */
package com.rensanex.general.door_control_interface;

import com.rensanex.general.randomkey_unlock.KeyBean;
import com.rensanex.general.randomkey_unlock.RandomKeyListManager;

import java.util.List;

public class UnlockController implements  IUnlockInterface{

    private static UnlockController instance = null;
    private static String TAG = UnlockController.class.getSimpleName();
    /**
     * Delegate that performs the real door operations. It stays null until setUnlcokInterface is
     * called.
     */
    private IUnlockInterface mUnlcokInterface = null;

    public static UnlockController getInstance() {
        if (instance == null) {
            instance = new UnlockController();
        }
        return instance;
    }
    public boolean unlock(int doorId, String key) {
        boolean ret = false;
        if (key == null) {
            return ret;
        }
        // Locks on the RandomKeyListManager class so other code synchronizing on that class cannot
        // change the list while it is scanned and a count is updated.
        synchronized (RandomKeyListManager.class) {
            List<KeyBean> keyList = RandomKeyListManager.getInstance().getKeyList();
            for (KeyBean bean : keyList) {
                // A match returns true even when no delegate is installed, so the key is consumed
                // without any door being opened.
                if (key.equals(bean.getKey())) {
                    if(mUnlcokInterface != null) {
                        mUnlcokInterface.openDoor(doorId);
                    }
                    // The count is stored as a string. For example "3" becomes "2", while "1" or
                    // anything lower removes the key, so a key with count n opens n times. A
                    // non-numeric count makes Integer.valueOf throw NumberFormatException.
                    Integer count = Integer.valueOf(bean.getCount());
                    if (count > 1) {
                        count--;
                        bean.setCount(count.toString());
                    } else {
                        // Removing inside the for-each does not disturb the iteration only because
                        // the loop breaks right after.
                        keyList.remove(bean);
                    }
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    public IUnlockInterface getUnlcokInterface() {
        return mUnlcokInterface;
    }

    public void setUnlcokInterface(IUnlockInterface unlcokInterface) {
        this.mUnlcokInterface = unlcokInterface;
    }

    @Override
    public boolean openDoor(int doorId) {
        boolean ret = false;
        if(mUnlcokInterface != null) {
            ret = mUnlcokInterface.openDoor(doorId);
        }
        return ret;
    }

    @Override
    public int getDoorState(int doorId) {
        // -1 is returned when no delegate is installed to report the state.
        int ret = -1;
        if(mUnlcokInterface != null) {
            ret = mUnlcokInterface.getDoorState(doorId);
        }
        return ret;
    }

    @Override
    public boolean setUnlockTime(int doorId, int unlockTime) {
        boolean ret = false;
        if(mUnlcokInterface != null) {
            ret = mUnlcokInterface.setUnlockTime(doorId, unlockTime);
        }
        return ret;
    }
}
