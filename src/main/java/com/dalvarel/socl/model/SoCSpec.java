/*
 * One display row of a SoC's details, carried as a Parcelable. Two strings and an int are written
 * and read back in the same order by writeToParcel and the private Parcel constructor, which must
 * stay in step.
 */
package com.dalvarel.socl.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a SoC's specs: a label, its value and the row type that picks the layout (0 value,
 * 1 section header, 2 note, 3 summary, 4 unreleased notice).
 */
public final class SoCSpec implements Parcelable {

    public String name;
    public String value;
    /**
     * BrowseTest expects the summary row with type 3 as the first item and the unreleased notice
     * with type 4 first for an unreleased SoC.
     */
    public int type;

    public SoCSpec(String name, String value, int type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    private SoCSpec(Parcel source) {
        name = source.readString();
        value = source.readString();
        type = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
        dest.writeInt(type);
    }

    public static final Parcelable.Creator<SoCSpec> CREATOR = new Parcelable.Creator<SoCSpec>() {

        public SoCSpec createFromParcel(Parcel source) {
            return new SoCSpec(source);
        }

        public SoCSpec[] newArray(int size) {
            return new SoCSpec[size];
        }
    };
}
