/*
 * Parcelable record of a name, a detail text and an integer order, written and read field by field
 * so it can travel in a Bundle.
 */
package com.dalvarel.socl.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class SectionItem implements Parcelable {

    public String name;
    public String detail;
    public int order;

    public SectionItem(String name, String detail, int order) {
        this.name = name;
        this.detail = detail;
        this.order = order;
    }

    /**
     * Must read name, then detail, then order, the order writeToParcel uses; reordering either
     * side shifts every later field.
     */
    public SectionItem(Parcel source) {
        name = source.readString();
        detail = source.readString();
        order = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(detail);
        dest.writeInt(order);
    }

    public static final Parcelable.Creator<SectionItem> CREATOR = new Parcelable.Creator<SectionItem>() {

        public SectionItem createFromParcel(Parcel source) {
            return new SectionItem(source);
        }

        public SectionItem[] newArray(int size) {
            return new SectionItem[size];
        }
    };
}
