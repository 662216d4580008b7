/*
 * Holds one SoC's display data together with its Brand and a list of SoCSpec entries, and is
 * Parcelable so it can be passed between Android components. writeToParcel and the private Parcel
 * constructor must handle the fields in exactly the same order, since a Parcel stores values
 * without names. The public CREATOR is how Android rebuilds instances.
 */
package com.dalvarel.socl.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class SocEntry implements Parcelable {

    private int id;
    
    public String title;
    
    public String subtitle;

    private int released;
    
    public int imageSoc;
    
    public String imageAuthor;

    public Brand info;
    
    public ArrayList<SoCSpec> entries;
	
	private SocEntry(Parcel source) {
        id          = source.readInt();
        title       = source.readString();
        subtitle    = source.readString();
        released    = source.readInt();
        imageSoc    = source.readInt();
        imageAuthor = source.readString();
        // The Brand class loader is needed so readParcelable can instantiate the stored Brand.
        info        = source.readParcelable(Brand.class.getClassLoader());
        // Matches writeTypedList below; each element is rebuilt by SoCSpec.CREATOR.
        entries     = source.createTypedArrayList(SoCSpec.CREATOR);
	}

	public SocEntry(int id, String title, String subtitle, int released, int imageSoc, String imageAuthor, Brand info, ArrayList<SoCSpec> entries) {
		super();
		this.id          = id;
		this.title       = title;
		this.subtitle    = subtitle;
		this.released    = released;
		this.imageSoc    = imageSoc;
		this.imageAuthor = imageAuthor;
		this.info        = info;
		this.entries     = entries;
	}

    @Override
    public final int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }
    
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(released);
        dest.writeInt(imageSoc);
        dest.writeString(imageAuthor);
        dest.writeParcelable(info, flags);
        dest.writeTypedList(entries);
    }

    public static final Parcelable.Creator<SocEntry> CREATOR = new Parcelable.Creator<SocEntry>() {
        @Override
        public final SocEntry createFromParcel(Parcel source) {
            return new SocEntry(source);
        }

        @Override
        public final SocEntry[] newArray(int size) {
            return new SocEntry[size];
        }
    };
}
