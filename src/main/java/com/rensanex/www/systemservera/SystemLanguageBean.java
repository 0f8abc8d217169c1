/*
 * Parcelable carrier for one language suffix string, sent to the system service by
 * SystemConfigHelper. The value is written as a single string and read back by the Parcel
 * constructor that CREATOR calls.
 */
package com.rensanex.www.systemservera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 说明:    系统目前使用的语言
 */

public class SystemLanguageBean implements Parcelable {
    private String language;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public static final Creator<SystemLanguageBean> CREATOR = new Creator<SystemLanguageBean>() {
        @Override
        public SystemLanguageBean createFromParcel(Parcel in) {
            return new SystemLanguageBean(in);
        }

        @Override
        public SystemLanguageBean[] newArray(int size) {
            return new SystemLanguageBean[size];
        }
    };

    /**
     * Reads the one string written by writeToParcel; both sides must keep the same field order if
     * fields are added.
     */
    protected SystemLanguageBean(Parcel in) {
        language=in.readString();
    }

    public SystemLanguageBean(String language) {
        this.language=language;

    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(language);
    }

}
