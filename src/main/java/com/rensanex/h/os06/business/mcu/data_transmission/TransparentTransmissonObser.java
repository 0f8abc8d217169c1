/*
 * Declares a single callback through which an observer receives a TransparentTransmissionBean.
 */
package com.rensanex.h.os06.business.mcu.data_transmission;

import com.rensanex.h.os06.business.mcu.bean.TransparentTransmissionBean;

public interface TransparentTransmissonObser {
    public void callBackTransparentTransimissonData(TransparentTransmissionBean bean);
}
