package com.dalvarel.socl.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Family and series names plus a value range, parcelable so a filter can be passed in bundles.
 */
public final class FilterSet implements Parcelable {

    public ArrayList<String> familyNames;
    public ArrayList<String> serieNames;
    public int minValue;
    public int maxValue;

    public FilterSet(ArrayList<String> familyNames,
                     ArrayList<String> serieNames) {
        this.familyNames = familyNames;
        this.serieNames = serieNames;
        // A new filter starts with the range 0 to 0 until a caller sets it.
        this.minValue = 0;
        this.maxValue = 0;
    }

    public FilterSet(Parcel source) {
        // Must mirror writeToParcel: two string lists, then min, then max. A null list written by
        // writeStringList is read back as null.
        familyNames = source.createStringArrayList();
        serieNames = source.createStringArrayList();
        minValue = source.readInt();
        maxValue = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FilterSet> CREATOR = new Parcelable.Creator<FilterSet>() {

        public FilterSet createFromParcel(Parcel source) {
            return new FilterSet(source);
        }

        public FilterSet[] newArray(int size) {
            return new FilterSet[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(familyNames);
        dest.writeStringList(serieNames);
        dest.writeInt(minValue);
        dest.writeInt(maxValue);
    }
}
