/*
 * Holds one snapshot request: the callback, an opaque value handed back to it, and a timeout
 * counted in one-second ticks.
 */
package com.rensanex.h.os06.business.snappic;


public class SnapPicRequestBean {

    public ISnapPicCallBack iSnaPicCallBack = null;

    public Object customParameter = null;

    /**
     * Defaults to 3 ticks; a value of 1 or less expires on the first tick.
     */
    public int timeOutCount = 3;

    public SnapPicRequestBean() {

    }

    public SnapPicRequestBean(Object customParameter, ISnapPicCallBack iSnaPicCallBack) {
        this.customParameter = customParameter;
        this.iSnaPicCallBack = iSnaPicCallBack;
    }

    public SnapPicRequestBean(Object customParameter, ISnapPicCallBack iSnaPicCallBack, int timeOutCount) {
        this.customParameter = customParameter;
        this.iSnaPicCallBack = iSnaPicCallBack;
        this.timeOutCount = timeOutCount;
    }

}
