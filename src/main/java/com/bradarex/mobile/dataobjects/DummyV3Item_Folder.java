package com.bradarex.mobile.dataobjects;

import android.os.Parcel;

import com.bradarex.core.log.Log2;

/**
 * Specialized implementation of {@link DummyV3Item_Generic} for interacting with "folder" objects.
 */
public class DummyV3Item_Folder extends DummyV3Item_Generic {

    /** The Parcelable CREATOR object for {@code DummyV3Item_Folder} objects. */
    public static final Creator<DummyV3Item_Folder> CREATOR =
            new Creator<DummyV3Item_Folder>() {
                @Override
                public DummyV3Item_Folder createFromParcel(Parcel in) {
                    return new DummyV3Item_Folder(in);}
                @Override
                public DummyV3Item_Folder[] newArray(int size) {
                    return (new DummyV3Item_Folder[size]);}
            };

    /**
     * Default constructor; sets the type to "folder".
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public DummyV3Item_Folder() {
        // Sets the inherited type field so this object is marked as a folder.
        this.type = "folder";
    }

    /**
     * Constructor used by the {@code CREATOR} object; it reads nothing from the parcel
     * and only logs an error.
     * @param inParcel the {@link Parcel} passed by the {@code CREATOR}.
     */
    @SuppressWarnings("WeakerAccess")
    public DummyV3Item_Folder(Parcel inParcel) {
        // Nothing is consumed from the parcel here. Every field keeps its default, and type stays
        // null rather than "folder".
        Log2.error( "V3Item_Folder", "Guessed wrong", new Exception("Guessed wrong"));
    }

    public boolean selected = false;
}
