/*
 * Parcelable data object that adds three string fields to the shared SFGenericDataType fields. The
 * parcel constructor and CREATOR rebuild it through readFromParcel, which reads the base fields
 * first and then the three strings, mirroring writeToParcel.
 */
package com.bradarex.mobile.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class SFFile extends SFGenericDataType {

    public static final Parcelable.Creator<SFFile> CREATOR =
            new Parcelable.Creator<SFFile>() {
                public SFFile createFromParcel(Parcel in) {
                    return new SFFile(in);
                }

                @Override
                public SFFile[] newArray(int size) {
                    return new SFFile[size];
                }
            };

    /**
     * Default constructor
     */
    public SFFile() {
        super();

    }
    /**
     * Parcelable create
     * @param inParcel the {@link Parcel} to read the fields from
     */
    public SFFile(Parcel inParcel){

        readFromParcel(inParcel);
    }

    @Override
    protected void readFromParcel (Parcel inParcel) {
        super.readFromParcel(inParcel);

        // The read order must match the write order below, or each string lands in the wrong
        // field.
        this.fileLabel = inParcel.readString();
        this.fileDetail = inParcel.readString();
        this.fileExtra = inParcel.readString();
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {

        // Base fields go first so that super.readFromParcel finds them at the start of the parcel.
        super.writeToParcel(outParcel, flags);

        outParcel.writeString(this.fileLabel);
        outParcel.writeString(this.fileDetail);
        outParcel.writeString(this.fileExtra);
    }


    public String fileLabel;
    public String fileDetail;
    public String fileExtra;
 }
