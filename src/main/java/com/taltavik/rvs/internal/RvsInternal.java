/*
 * Lazily created single instance that exposes native calls for license-based cid lookup, service
 * addresses and charge records. It also holds the callback that receives cid lookup results.
 */
package com.taltavik.rvs.internal;

import com.taltavik.rvs.streamer.constant.RvsError;

public class RvsInternal {
    private static RvsInternal rvsInternal = null;
    /**
     * Stays null until set, and getAvsCidCallback hands it to code outside this class.
     */
    private AvsCidCallback avsCidCallback;
    private RvsInternal() {
        
    }
    
    public static RvsInternal getRvsInternalInstance() {
        if (rvsInternal == null) {
            rvsInternal = new RvsInternal();
        }
        return rvsInternal;
    }
    
    public interface AvsCidCallback {
        public void onGetAvsCid(int errorCode, long cid, RvsError desc);
    }
    
    public void setAvsCidCallback(AvsCidCallback callback) {
        this.avsCidCallback = callback;
    }
    
    public AvsCidCallback getAvsCidCallback() {
        return avsCidCallback;
    }
    
    public native int getAvsCidByLicense(String licenseId, String licenseSecret);
    public native String getInfoAddr();
    public native String getUserAddr();
    public native String getRecommendedUrl();
    public native boolean isShowAd();
    /**
     * Each charge method takes the caller's comptr value and passes it to native code unchanged.
     */
    public native ChargeInfo[] getChargeInfo(long comptr);
    public native ChargeInfo getChargeInfoByPackageId(long comptr, int packageId);
    public native boolean refreshChargePacketInfo(long comptr);
    /**
     * Takes the same fields that ChargeInfo holds, except chargeStatus, with flag first.
     */
    public native boolean setChargeInfo(long comptr, int flag, int packageId, String expireDate, String bindMid, String payPlatform);
}
