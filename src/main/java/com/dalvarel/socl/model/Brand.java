/*
 * Holds one variant's summary numbers and carries them between components as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order,
 * three ints and then the label string, or unparcelling yields shifted values. Android rebuilds
 * instances through CREATOR.
 */
package com.dalvarel.socl.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Summary values of one SoC variant for the summary bars: cores, maximum clock in MHz, data width
 * and the data width's label.
 */
public final class Brand implements Parcelable {

    public int cores;
    /**
     * Stored in whole MHz, so 1.2 GHz is held as 1200.
     */
    public int clock;
    public int dataWidth;
    public String dataWidthLabel;

    public Brand(int cores, int clock, int dataWidth, String dataWidthLabel) {
        this.cores = cores;
        this.clock = clock;
        this.dataWidth = dataWidth;
        this.dataWidthLabel = dataWidthLabel;
    }

    private Brand(Parcel source) {
        cores = source.readInt();
        clock = source.readInt();
        dataWidth = source.readInt();
        dataWidthLabel = source.readString();
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cores);
        dest.writeInt(clock);
        dest.writeInt(dataWidth);
        dest.writeString(dataWidthLabel);
    }

    /**
     * Android requires a public static CREATOR to rebuild the object; newArray only sizes the
     * array and leaves its slots null.
     */
    public static final Parcelable.Creator<Brand> CREATOR = new Parcelable.Creator<Brand>() {

        public Brand createFromParcel(Parcel source) {
            return new Brand(source);
        }

        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };
}
