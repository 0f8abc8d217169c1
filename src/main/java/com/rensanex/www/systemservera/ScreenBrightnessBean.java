/*
 * Parcelable, cloneable pair of ints, a mode and a brightness, read and set through the getmMode
 * and getmBrightness style accessors. The parcel holds mode then brightness, written by
 * writeToParcel and read back by the Parcel constructor in that order.
 */
package com.rensanex.www.systemservera;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenBrightnessBean implements Parcelable,Cloneable {

    private int mode;
    private int brightness;

    public ScreenBrightnessBean(int mode, int brightness) {
        this.mode = mode;
        this.brightness = brightness;
    }

    public int getmMode() {
        return mode;
    }

    public void setmMode(int mode) {
        this.mode = mode;
    }

    public int getmBrightness() {
        return brightness;
    }

    public void setmBrightness(int brightness) {
        this.brightness = brightness;
    }


    public ScreenBrightnessBean(Parcel in) {
        mode = in.readInt();
        brightness = in.readInt();
    }

    public static final Creator<ScreenBrightnessBean> CREATOR = new Creator<ScreenBrightnessBean>() {
        @Override
        public ScreenBrightnessBean createFromParcel(Parcel in) {
            return new ScreenBrightnessBean(in);
        }

        @Override
        public ScreenBrightnessBean[] newArray(int size) {
            return new ScreenBrightnessBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mode);
        parcel.writeInt(brightness);
    }

    /**
     * Public override of Object.clone. Since both fields are ints, the copy shares nothing with
     * the original. The declared exception is not thrown here because the class implements
     * Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
