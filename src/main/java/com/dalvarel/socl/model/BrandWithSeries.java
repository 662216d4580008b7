/*
 * Parcelable pair of a brand name and its series held as KeyValue entries, so the pair can travel
 * in a Bundle or in saved state.
 */
package com.dalvarel.socl.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class BrandWithSeries implements Parcelable {

    public String name;
    public ArrayList<KeyValue> series;

    public BrandWithSeries(String name, ArrayList<KeyValue> series) {
        this.name = name;
        this.series = series;
    }

    /**
     * Reads in the order writeToParcel writes: the name, then the typed list rebuilt with
     * KeyValue.CREATOR; a null list written by writeTypedList comes back as null.
     */
    public BrandWithSeries(Parcel source) {
        name = source.readString();
        series = source.createTypedArrayList(KeyValue.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BrandWithSeries> CREATOR = new Parcelable.Creator<BrandWithSeries>() {

        public BrandWithSeries createFromParcel(Parcel source) {
            return new BrandWithSeries(source);
        }

        public BrandWithSeries[] newArray(int size) {
            return new BrandWithSeries[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(series);
    }
}
