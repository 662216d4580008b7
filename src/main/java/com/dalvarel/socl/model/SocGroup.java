/*
 * Groups SocEntry objects under an id and name and parcels them. The group's fields are written
 * first and the nested entries last, so the private Parcel constructor can read them back in the
 * same order.
 */
package com.dalvarel.socl.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class SocGroup implements Parcelable {

	private int groupId;

	private String groupName;

	public ArrayList<SocEntry> socs;
	
	private SocGroup(Parcel source) {
		groupId   = source.readInt();
		groupName = source.readString();
		// Each nested SocEntry is rebuilt through its own CREATOR, matching writeTypedList.
		socs      = source.createTypedArrayList(SocEntry.CREATOR);
	}

	public SocGroup(int groupId, String groupName, ArrayList<SocEntry> socs) {
		super();
		this.groupId   = groupId;
		this.groupName = groupName;
		this.socs      = socs;
	}

    @Override
    public final int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(groupId);
		dest.writeString(groupName);
		dest.writeTypedList(socs);
	}

	public static final Parcelable.Creator<SocGroup> CREATOR = new Parcelable.Creator<SocGroup>() {
		@Override
		public final SocGroup createFromParcel(Parcel source) {
			return new SocGroup(source);
		}

		@Override
		public final SocGroup[] newArray(int size) {
			return new SocGroup[size];
		}
	};
}
