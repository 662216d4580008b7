package com.dalvarel.socl.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The variant names of two compared SoCs and the index of the variant chosen for each,
 * parcelable so the choice is kept in saved state.
 */
public final class FilterSet implements Parcelable {

    public ArrayList<String> variantNamesSoC1;
    public ArrayList<String> variantNamesSoC2;
    public int selectedSoC1;
    public int selectedSoC2;

    public FilterSet(ArrayList<String> variantNamesSoC1,
                     ArrayList<String> variantNamesSoC2) {
        this.variantNamesSoC1 = variantNamesSoC1;
        this.variantNamesSoC2 = variantNamesSoC2;
        // Both start at the first variant until a caller sets them.
        this.selectedSoC1 = 0;
        this.selectedSoC2 = 0;
    }

    public FilterSet(Parcel source) {
        // Must mirror writeToParcel: two string lists, then the two indexes. A null list written by
        // writeStringList is read back as null.
        variantNamesSoC1 = source.createStringArrayList();
        variantNamesSoC2 = source.createStringArrayList();
        selectedSoC1 = source.readInt();
        selectedSoC2 = source.readInt();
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
        dest.writeStringList(variantNamesSoC1);
        dest.writeStringList(variantNamesSoC2);
        dest.writeInt(selectedSoC1);
        dest.writeInt(selectedSoC2);
    }
}
