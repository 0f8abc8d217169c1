/*
 * Parcelable network configuration like IPBean, with a second DNS string, mDns2, and a dhcp flag.
 * The parcel layout is six strings: ip, marks, dns, dns2, mac and mGayWay. writeToParcel and the
 * Parcel constructor share this order, so a field inserted in one needs the same position in the
 * other.
 */
package com.rensanex.www.systemservera;

import android.os.Parcel;
import android.os.Parcelable;

public class IPBean2 implements Parcelable {
    private String mIp;
    private String mMarks;
    private String mDns;
    private String mDns2;
    private String mMac;
    private String mGayWay;

    /**
     * Defaults to false and is changed only through setDhcp.
     */
    private boolean dhcp;

    public boolean isDhcp() {
        return dhcp;
    }

    public void setDhcp(boolean dhcp) {
        this.dhcp = dhcp;
    }

    public String getmGayWay() {
        return mGayWay;
    }

    public void setmGayWay(String mGayWay) {
        this.mGayWay = mGayWay;
    }

    public String getmIp() {
        return mIp;
    }

    public void setmIp(String mIp) {
        this.mIp = mIp;
    }

    public String getmMarks() {
        return mMarks;
    }

    public void setmMarks(String mMarks) {
        this.mMarks = mMarks;
    }

    public String getmDns() {
        return mDns;
    }

    public void setmDns(String mDns) {
        this.mDns = mDns;
    }

    public String getmDns2() {
        return mDns2;
    }

    public void setmDns2(String mDns2) {
        this.mDns2 = mDns2;
    }

    public String getmMac() {
        return mMac;
    }

    public void setmMac(String mMac) {
        this.mMac = mMac;
    }


    /**
     * mDns2 sits between mDns and mMac here, unlike IPBean, so the two classes' parcels are not
     * interchangeable.
     */
    public IPBean2(Parcel in) {
        mIp = in.readString();
        mMarks = in.readString();
        mDns = in.readString();
        mDns2 = in.readString();
        mMac = in.readString();
        mGayWay = in.readString();
    }

    /**
     * Parameter order follows the parcel order, with mDns2 after mDns.
     */
    public IPBean2(String mIp, String mMarks, String mDns, String mDns2, String mMac, String mGayWay) {
        this.mIp = mIp;
        this.mMarks = mMarks;
        this.mDns = mDns;
        this.mDns2 = mDns2;
        this.mMac = mMac;
        this.mGayWay = mGayWay;
    }

    /**
     * Creator that Android uses to rebuild IPBean2 objects and arrays from parcels.
     */
    public static final Creator<IPBean2> CREATOR = new Creator<IPBean2>() {
        @Override
        public IPBean2 createFromParcel(Parcel in) {
            return new IPBean2(in);
        }

        @Override
        public IPBean2[] newArray(int size) {
            return new IPBean2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes the six strings; null strings are allowed and read back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.mIp);
        parcel.writeString(this.mMarks);
        parcel.writeString(this.mDns);
        parcel.writeString(this.mDns2);
        parcel.writeString(this.mMac);
        parcel.writeString(this.mGayWay);

    }
}
