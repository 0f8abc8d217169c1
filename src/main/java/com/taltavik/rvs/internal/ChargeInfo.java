/*
 * Holds one charge record whose fields have no setters here and are read through getters. flag
 * serves both as the charged test and as the expire-day count.
 */
package com.taltavik.rvs.internal;

public class ChargeInfo {
    private int flag;
    private int packageId;
    private String expireDate;
    private String bindMid;
    private String payPlatform;
    private int chargeStatus;
    
    public ChargeInfo() {
    }
    
    public boolean isCharged() {
        // Any positive flag counts as charged; zero or a negative flag means not charged.
        return flag > 0 ? true : false;
    }
    
    public int expireDay() {
        return flag;
    }
    
    public int getPackageId() {
        return packageId;
    }
    
    public String getExpireDate() {
        return expireDate;
    }
    
    public String getPayPlatform() {
        return payPlatform;
    }
    
    public String getBindMid() {
        return bindMid;
    }
}
