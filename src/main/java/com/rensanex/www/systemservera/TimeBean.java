/*
 * Parcelable pair of date and time strings; writeToParcel writes the date then the time, and the
 * Parcel constructor used by CREATOR reads them back in that order.
 */
package com.rensanex.www.systemservera;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeBean implements Parcelable{
    private String mDate;
    private String mTime;

    public static final Creator<TimeBean> CREATOR = new Creator<TimeBean>() {
        @Override
        public TimeBean createFromParcel(Parcel in){
            return new TimeBean(in);
        }

        @Override
        public TimeBean[] newArray(int size){
            return new TimeBean[size];
        }
    };

    /**
     * Field order must match writeToParcel: the date first, then the time.
     */
    public TimeBean(Parcel in){
        mDate=in.readString();
        mTime=in.readString();
    }

    @Override
    public int describeContents(){
        return 0;
    }

    public TimeBean(String mDate, String mTime) {
        this.mDate = mDate;
        this.mTime = mTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDate);
        dest.writeString(mTime);

    }

    public String getmDate() {
        return mDate;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }
}
