/*
 * Declares a single callback that hands an observer an MCUDoorBean.
 */
package com.rensanex.h.os06.business.mcu.door;

import com.rensanex.h.os06.business.mcu.bean.MCUDoorBean;

public interface IDoorStateCallback {
    public void callBackDoorState(MCUDoorBean bean);
}
