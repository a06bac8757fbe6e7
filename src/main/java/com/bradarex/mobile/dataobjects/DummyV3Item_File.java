package com.bradarex.mobile.dataobjects;

import android.os.Parcel;

import com.bradarex.mobile.shared.dataobjects.DummyV3Item_LockedBy;

/**
 * Specialized implementation of {@link DummyV3Item_Generic} for interacting with "file" objects.
 */
@Deprecated
public class DummyV3Item_File extends DummyV3Item_Generic {
    /** Defines the tag used when logging statements from this class. */
    @SuppressWarnings("hiding")
    private static final String logTag = DummyV3Item_Generic.class.getSimpleName();

    /** Defines the Parcelable Creator object for {@link DummyV3Item_File} objects. */
    @SuppressWarnings("hiding")
    public static final Creator<DummyV3Item_File> CREATOR =
            new Creator<DummyV3Item_File>() {
                @Override
                public DummyV3Item_File createFromParcel(Parcel in) {
                    return new DummyV3Item_File(in);}
                @Override
                public DummyV3Item_File[] newArray(int size) {
                    return (new DummyV3Item_File[size]);}
            };

    public String localPath = "";

    public String mimeType = "";

    public long byteCount = 0;

    public String checksum = "";

    /** The lock holder of the file, if any. */
    public DummyV3Item_LockedBy lockedBy = null;

    /**
     * Public constructor.
     */
    @SuppressWarnings("WeakerAccess")
    public DummyV3Item_File() {
        /* do nothing */
    }

    /**
     * Constructor used by {@link DummyV3Item_File#CREATOR}.
     * @param inParcel the {@link Parcel} from which this object should be generated.
     */
    @SuppressWarnings("WeakerAccess")
    public DummyV3Item_File(Parcel inParcel) {readFromParcel(inParcel);}

    /**
     * Parent fields come first, then these fields in the same order writeToParcel writes them. Any
     * change must be made on both sides together.
     */
    @Override @SuppressWarnings("WeakerAccess")
    protected void readFromParcel(Parcel inParcel) {
        super.readFromParcel(inParcel);
        localPath = inParcel.readString();
        mimeType = inParcel.readString();
        byteCount = inParcel.readLong();
        checksum = inParcel.readString();
        // lockedBy may be null, because writeParcelable and readParcelable carry null through. The
        // class loader of DummyV3Item_LockedBy lets the parcel locate that class's CREATOR.
        lockedBy = inParcel.readParcelable(DummyV3Item_LockedBy.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The parent writes first so the layout matches readFromParcel, which also reads the
        // parent first.
        super.writeToParcel(parcel, flags);
        parcel.writeString(localPath);
        parcel.writeString(mimeType);
        parcel.writeLong(byteCount);
        parcel.writeString(checksum);
        parcel.writeParcelable(lockedBy, flags);
    }
}
