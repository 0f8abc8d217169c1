/*
 * Wraps a Bundle of language data so it can be passed as a single Parcelable, writing and reading
 * the whole Bundle as one entry.
 */
package com.rensanex.www.systemservera;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class MultipleLanguageBean implements Parcelable,Cloneable {
    private  Bundle language;

    public Bundle getLanguage() {
        return language;
    }

    public void setLanguage(Bundle language) {
        this.language = language;
    }

    protected MultipleLanguageBean(Parcel in) {
        // Reading with this class's loader lets the Bundle resolve any custom Parcelable values
        // stored in it.
        language = in.readBundle(this.getClass().getClassLoader());
    }

    public MultipleLanguageBean(Bundle language) {
        this.language = language;
    }

    public static final Creator<MultipleLanguageBean> CREATOR = new Creator<MultipleLanguageBean>() {
        @Override
        public MultipleLanguageBean createFromParcel(Parcel in) {
            return new MultipleLanguageBean(in);
        }

        @Override
        public MultipleLanguageBean[] newArray(int size) {
            return new MultipleLanguageBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null bundle is written as a null marker, and readBundle returns null for it.
        parcel.writeBundle(language);
    }
}
