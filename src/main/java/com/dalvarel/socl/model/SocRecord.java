/*
 * Holds a titled table as a list of string-keyed rows and parcels it; unlike the other models, the
 * rows go through Java serialization rather than a typed Parcelable list.
 */
package com.dalvarel.socl.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public final class SocRecord implements Parcelable {

	private int id;

	public String title;

	public ArrayList<HashMap<String, String>> rows;

	private SocRecord(Parcel source) {
		id    = source.readInt();
		title = source.readString();
		// readSerializable returns Object, so the cast is unchecked; it holds because
		// writeToParcel writes the rows list at this position.
		rows  = (ArrayList<HashMap<String, String>>) source.readSerializable();
	}

	public SocRecord(int id, String title, ArrayList<HashMap<String, String>> rows) {
		super();
		this.id    = id;
		this.title = title;
		this.rows  = rows;
	}

    @Override
    public final int describeContents() {
        return 0;
    }

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		// ArrayList and HashMap are Serializable, so the whole list of maps is written in one
		// step.
		dest.writeSerializable(rows);
	}

	public static final Parcelable.Creator<SocRecord> CREATOR = new Parcelable.Creator<SocRecord>() {
		@Override
		public final SocRecord createFromParcel(Parcel source) {
			return new SocRecord(source);
		}

		@Override
		public final SocRecord[] newArray(int size) {
			return new SocRecord[size];
		}
	};
}
