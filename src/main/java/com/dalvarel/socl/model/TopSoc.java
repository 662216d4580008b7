/*
 * Parcelable entry of the list shown by TopSoCFragment, holding an id, a brand id, a name, a
 * private position and an enabled flag; the fragment saves whole lists of these into its state
 * Bundle.
 */
package com.dalvarel.socl.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class TopSoc implements Parcelable {

    public int id;
    public int brandId;
    public String name;
    private int position;
    public boolean enabled;

    public TopSoc(int id, int brandId, String name) {
        this.id = id;
        this.brandId = brandId;
        this.name = name;
        // New entries start at position 0 and enabled.
        this.position = 0;
        this.enabled = true;
    }

    public TopSoc(Parcel source) {
        id = source.readInt();
        brandId = source.readInt();
        name = source.readString();
        position = source.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        enabled = source.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(brandId);
        dest.writeString(name);
        dest.writeInt(position);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    public static final Parcelable.Creator<TopSoc> CREATOR = new Parcelable.Creator<TopSoc>() {

        public TopSoc createFromParcel(Parcel source) {
            return new TopSoc(source);
        }

        public TopSoc[] newArray(int size) {
            return new TopSoc[size];
        }
    };
}
