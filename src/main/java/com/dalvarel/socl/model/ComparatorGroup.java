/*
 * One group of the comparison list, carried between components as a Parcelable. The private Parcel
 * constructor reads the two strings and then the int, in the same order writeToParcel writes them;
 * changing one without the other corrupts the restored values.
 */
package com.dalvarel.socl.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One group of a comparison list: the spec key, its title and its type (0 spec, 1 section header).
 */
public final class ComparatorGroup implements Parcelable {

    public String key;
    public String title;
    /**
     * ComparatorActivity creates only types 0 and 1, and it tests for type 1 to find headers to
     * drop.
     */
    public int type;

    public ComparatorGroup(String key, String title, int type) {
        this.key = key;
        this.title = title;
        this.type = type;
    }

    private ComparatorGroup(Parcel source) {
        key = source.readString();
        title = source.readString();
        type = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(title);
        dest.writeInt(type);
    }

    public static final Parcelable.Creator<ComparatorGroup> CREATOR = new Parcelable.Creator<ComparatorGroup>() {

        public ComparatorGroup createFromParcel(Parcel source) {
            return new ComparatorGroup(source);
        }

        public ComparatorGroup[] newArray(int size) {
            return new ComparatorGroup[size];
        }
    };
}
