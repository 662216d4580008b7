/*
 * Parcelable pair of two strings, carried inside BrandWithSeries as its series list.
 */
package com.dalvarel.socl.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class KeyValue implements Parcelable {

    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Reads key then value, mirroring writeToParcel; either string may be null, since writeString
     * and readString carry null through.
     */
    private KeyValue(Parcel source) {
        key = source.readString();
        value = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<KeyValue> CREATOR = new Parcelable.Creator<KeyValue>() {

        public KeyValue createFromParcel(Parcel source) {
            return new KeyValue(source);
        }

        public KeyValue[] newArray(int size) {
            return new KeyValue[size];
        }
    };
}
