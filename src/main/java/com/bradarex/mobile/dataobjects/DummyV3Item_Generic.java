package com.bradarex.mobile.dataobjects;

import android.os.Parcel;

/**
 * Base implementation for the V3 item data objects.
 */
public abstract class DummyV3Item_Generic extends SFGenericDataType  {
    /** Defines the tag used when logging statements from this class. */
    private static final String logTag = DummyV3Item_Generic.class.getSimpleName();

    /**
     * Reads the parent fields first, then these fields in the order writeToParcel writes them.
     */
    @SuppressWarnings("WeakerAccess")
    @Override
    protected void readFromParcel(Parcel inParcel) {
        super.readFromParcel(inParcel);
        label = inParcel.readString();
        summary = inParcel.readString();
        hint = inParcel.readString();
        // readBooleanArray fills an existing array whose length must equal the written length.
        // That length is one here.
        boolean[] flagBuffer = new boolean[1];
        inParcel.readBooleanArray(flagBuffer);
        itemFlag = flagBuffer[0];
    }

    @SuppressWarnings("WeakerAccess")
    public String label = "";

    @SuppressWarnings("WeakerAccess")
    public String summary = "";

    @SuppressWarnings({"WeakerAccess", "unused"})
    public String hint = "";

    /** Flag that is written to the parcel. */
    @SuppressWarnings({"WeakerAccess"})
    public boolean itemFlag = false;

    /** Flag that is not written to the parcel. */
    @SuppressWarnings("WeakerAccess")
    public boolean localItemFlag = false;

    /**
     * Public constructor.
     */
    @SuppressWarnings("WeakerAccess")
    public DummyV3Item_Generic() {}

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(label);
        parcel.writeString(summary);
        parcel.writeString(hint);
        // The single flag is written as a one-element array to match the one-element buffer in
        // readFromParcel.
        parcel.writeBooleanArray(new boolean[]{itemFlag});

    }
}
