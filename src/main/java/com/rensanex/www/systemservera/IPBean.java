/*
 * Parcelable carrier for a network configuration held as five strings in mIp, mMarks, mDns, mMac
 * and mGayWay. writeToParcel and the Parcel constructor walk the fields in that same order, and
 * the receiving side depends on it.
 */
package com.rensanex.www.systemservera;

import android.os.Parcel;
import android.os.Parcelable;

public class IPBean implements Parcelable {
    private String mIp;
    private String mMarks;
    private String mDns;
    private String mMac;
    private String mGayWay;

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

    public String getmMac() {
        return mMac;
    }

    public void setmMac(String mMac) {
        this.mMac = mMac;
    }


    /**
     * Reads must follow writeToParcel's order exactly; a mismatch would put values into the wrong
     * fields without any error.
     */
    public IPBean(Parcel in) {
        mIp = in.readString();
        mMarks = in.readString();
        mDns = in.readString();
        mMac = in.readString();
        mGayWay = in.readString();
    }

    /**
     * Arguments are in the same order as the parcel layout, with mGayWay last.
     */
    public IPBean(String mIp, String mMarks, String mDns, String mMac, String mGayWay) {
        this.mIp = mIp;
        this.mMarks = mMarks;
        this.mDns = mDns;
        this.mMac = mMac;
        this.mGayWay = mGayWay;
    }

    /**
     * Lets Android recreate an IPBean from a Parcel and allocate typed arrays of it.
     */
    public static final Creator<IPBean> CREATOR = new Creator<IPBean>() {
        @Override
        public IPBean createFromParcel(Parcel in) {
            return new IPBean(in);
        }

        @Override
        public IPBean[] newArray(int size) {
            return new IPBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Each string may be null; writeString records that, and readString returns null for it on the
     * other side.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.mIp);
        parcel.writeString(this.mMarks);
        parcel.writeString(this.mDns);
        parcel.writeString(this.mMac);
        parcel.writeString(this.mGayWay);

    }
}
