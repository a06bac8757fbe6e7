/*
 * Holds five string fields and moves them through an Android Parcel, writing and reading them in
 * one fixed order.
 */
package com.bradarex.mobile.shared.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("rawtypes")
public class DummyV3Item_LockedBy implements Parcelable {
	public String type;
	public String url;	
	public String email;
	public String id;
	public String username;
	
	public DummyV3Item_LockedBy() {
	}
	
	public DummyV3Item_LockedBy(final Parcel in) {
        readFromParcel(in);
	}
		
	@Override
	public String toString() {		
		// type and url are left out of this text.
		String s = "";
		s += (" email = " + email);		
		s += (" username = " + username);		
		s += (" id = " + id);		
		return s;
	}
	
	@Override
    public int describeContents() {
	return 0;
	}
	
	public void readFromParcel(final Parcel source) {
        // Reads must follow the order of writeToParcel exactly, because a Parcel carries no field
        // names. Reordering either side swaps values between fields.
        this.type = source.readString();
        this.url = source.readString();
        this.email = source.readString();
        this.id = source.readString();
        this.username = source.readString();
	}
		
	@Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.type);
        dest.writeString(this.url);
        dest.writeString(this.email);
        dest.writeString(this.id);
        dest.writeString(this.username);
	}
	
	/**
	 * Android rebuilds instances through this field. createFromParcel and newArray forward to
	 * helpers that call the Parcel constructor or allocate the array.
	 */
	@SuppressWarnings("unchecked")
    public static final Parcelable.Creator<DummyV3Item_LockedBy> CREATOR = new Parcelable.Creator() {
        public DummyV3Item_LockedBy create(final Parcel parcel) {
          return new DummyV3Item_LockedBy(parcel);
        }

        @Override
        public DummyV3Item_LockedBy createFromParcel(final Parcel parcel) {
          return create(parcel);
        }

        public DummyV3Item_LockedBy[] createArray(final int size) {
          return new DummyV3Item_LockedBy[size];
        }

        @Override
        public DummyV3Item_LockedBy[] newArray(final int size) {
            return createArray(size);
        }
	};
}
