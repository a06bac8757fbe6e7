/*
 * Parcelable folder object that extends the shared SFGenericDataType fields with a sort key, an
 * extra text, a list of child items and two flags. It can be built only from a parcel, through
 * CREATOR. readFromParcel consumes values in exactly the order writeToParcel emits them, after the
 * base fields.
 */
package com.bradarex.mobile.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

@Deprecated
public class SFFolder extends SFGenericDataType {


    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                public SFFolder createFromParcel(Parcel in) {
                    return new SFFolder(in);
                }

                @Override
                public SFFolder[] newArray(int size) {
                    return new SFFolder[size];
                }
            };

    /**
     * Parcelable constructor
     * @param inParcel the {@link Parcel} to read the fields from
     */
    public SFFolder(Parcel inParcel){

        readFromParcel(inParcel);
    }
    @Override
    protected void readFromParcel (Parcel inParcel) {
        super.readFromParcel(inParcel);
        this.sortKey = inParcel.readLong();
        this.extraText = inParcel.readString();

        Parcelable[] parcelBuffer = inParcel.readParcelableArray(SFFolder.class.getClassLoader());
        // Copying into an SFGenericDataType[] throws ArrayStoreException if any unparcelled
        // element is not of that type. A null array leaves children null, while an empty array
        // yields an empty list.
        SFGenericDataType[] childBuffer = parcelBuffer == null ? null
                : Arrays.copyOf(parcelBuffer, parcelBuffer.length, SFGenericDataType[].class);
        if(childBuffer != null) {
            this.children = new ArrayList<>();
            this.children.addAll(Arrays.asList(childBuffer));
        }

        // createBooleanArray sizes the array from the stored length, which writeToParcel always
        // writes as two entries: folderFlag, then secondFolderFlag.
        boolean[] flagBuffer = inParcel.createBooleanArray();
        this.folderFlag = flagBuffer[0];
        this.secondFolderFlag = flagBuffer[1];
    }

    @Override
    public void writeToParcel(Parcel outParcel, int arg1) {
        super.writeToParcel(outParcel, arg1);

        outParcel.writeLong(this.sortKey);
        outParcel.writeString(this.extraText);

        // A null children list is written as a null array, so it reads back as null rather than as
        // an empty list.
        SFGenericDataType[] childBuffer = null;
        if(this.children != null) {
            childBuffer = this.children.toArray(new SFGenericDataType[this.children.size()]);
        }
        outParcel.writeParcelableArray(childBuffer,arg1);

        outParcel.writeBooleanArray(new boolean[]{this.folderFlag, this.secondFolderFlag});

    }

    private String extraText = null;

    public ArrayList<SFGenericDataType> children;

    public boolean folderFlag = false;
    public boolean secondFolderFlag;

    public long sortKey;
}
