/*
 * Parcelable id and name pair, used by the series screen as list items whose id and name are read
 * on a tap.
 */
package com.dalvarel.socl.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class IdNamePair implements Parcelable {

    public int id;
    public String name;

    public IdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Private, so parcels are read only through CREATOR; fields come back in the order
     * writeToParcel writes them.
     */
    private IdNamePair(Parcel source) {
        id = source.readInt();
        name = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<IdNamePair> CREATOR = new Parcelable.Creator<IdNamePair>() {

        public IdNamePair createFromParcel(Parcel source) {
            return new IdNamePair(source);
        }

        public IdNamePair[] newArray(int size) {
            return new IdNamePair[size];
        }
    };
}
