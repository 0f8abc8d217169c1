/*
 * Maps recording states to integer codes 1 to 3, with INVALID carrying -1.
 */
package com.taltavik.rvs.streamer.constant;

public enum RvsRecordState {
    
    START(1),STOP(2),ERROR(3),INVALID(-1);
    
    private int value;
    
    RvsRecordState(int val){
        this.value= val;
    }
    
    public int intValue(){
        return value;
    }
    
    /**
     * Any code other than 1, 2 or 3, including -1, yields INVALID, so callers can test for
     * INVALID.
     */
    public static RvsRecordState vauleOfInt(int val){
        switch (val) {
        case 1:
            return START;
            
        case 2:
            return STOP;
            
        case 3:
            return ERROR;
    
        default :
            return INVALID;
        }
    }

}
