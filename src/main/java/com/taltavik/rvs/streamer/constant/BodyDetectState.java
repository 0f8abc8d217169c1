/*
 * Maps body detection start and stop to the integer codes 1 and 2.
 */
package com.taltavik.rvs.streamer.constant;

public enum BodyDetectState {

    /** 人形检测开始 */
    START(1),
    /** 人形检测停止 */
    STOP(2);

    private int value;

    BodyDetectState(int val) {
        this.value = val;
    }

    public int intValue() {
        return value;
    }

    /**
     * Any code other than 1 falls back to STOP, so an unknown code reads as stopped.
     */
    public static BodyDetectState vauleOfInt(int val) {

        switch (val) {
        case 1:
            return START;

        case 2:
            return STOP;

        default:
            return STOP;
        }
    }
}
