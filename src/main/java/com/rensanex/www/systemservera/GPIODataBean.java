/*
 * Parcelable value holding a GPIO pin number, a direction string and a value, for passing across
 * processes. writeToParcel writes pin, direction, value, and the Parcel constructor reads them
 * back in that same order. Changing one without the other shifts every field.
 */
package com.rensanex.www.systemservera;

import android.os.Parcel;
import android.os.Parcelable;

public class GPIODataBean implements Parcelable {
    private int mPin;
    private String mDirection;
    private int mValue;

    protected GPIODataBean(Parcel in) {
        mPin = in.readInt();
        mDirection = in.readString();
        mValue = in.readInt();
    }

    public GPIODataBean(int mPin, String mDirection, int mValue) {
        this.mPin = mPin;
        this.mDirection = mDirection;
        this.mValue = mValue;
    }

    /**
     * Used by Android to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Creator<GPIODataBean> CREATOR = new Creator<GPIODataBean>() {
        @Override
        public GPIODataBean createFromParcel(Parcel in) {
            return new GPIODataBean(in);
        }

        @Override
        public GPIODataBean[] newArray(int size) {
            return new GPIODataBean[size];
        }
    };

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.mPin);
        parcel.writeString(this.mDirection);
        parcel.writeInt(this.mValue);
    }

    public int getmPin() {
        return mPin;
    }

    public void setmPin(int mPin) {
        this.mPin = mPin;
    }

    public String getmDirection() {
        return mDirection;
    }

    public void setmDirection(String mDirection) {
        this.mDirection = mDirection;
    }

    public int getmValue() {
        return mValue;
    }

    public void setmValue(int mValue) {
        this.mValue = mValue;
    }
}
