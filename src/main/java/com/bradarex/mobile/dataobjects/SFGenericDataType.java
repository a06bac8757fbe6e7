package com.bradarex.mobile.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradarex.mobile.orm.Column;
import com.bradarex.mobile.orm.Id;

import java.util.Comparator;
import java.util.Date;

/**
 * Base class for the data objects. This class encapsulates the fields
 * that are common to all of them.
 *
 */
public class SFGenericDataType implements Parcelable {
    /** The comparison function for generic objects, based on the object {@code creationDate}. */
    @SuppressWarnings("WeakerAccess")
    public static final Comparator<SFGenericDataType> creationDateComparator =
            new Comparator<SFGenericDataType>() {
                /**
                 * {@inheritDoc}
                 */
                @Override
                public int compare(SFGenericDataType lhs, SFGenericDataType rhs) {
                    // Items with a null creation date, or one whose length is not 14, compare
                    // equal to every other item.
                    return compareCreationDates(lhs, rhs);
                }

                /**
                 * Sub-function to implement the actual comparison, based on the
                 * {@code creationDate} of both {@link SFGenericDataType}s
                 * (or sub-classes thereof) being compared.
                 *
                 * @param lhs The {@link SFGenericDataType} objects on the Left Hand Side of the
                 *            comparison.
                 * @param rhs The {@link SFGenericDataType} objects on the Right Hand Side of the
                 *            comparison.
                 *
                 * @return <b>-1</b> if the creationDate of the {@code lhs} is BEFORE that of
                 *                   the {@code rhs};<br>
                 *         <b>0</b> if the creationDate of the {@code lhs} is EQUAL TO that of
                 *                   the {@code rhs};<br>
                 *         <b>1</b> if the creationDate of the {@code lhs} is AFTER that of
                 *                  the {@code rhs};<br>
                 *         <b>0</b> if one or both of the objects has a {@code null}
                 *                  {@code creationDate} or one that is not 14 characters long.
                 */
                private int compareCreationDates(SFGenericDataType lhs, SFGenericDataType rhs) {
                    /* if both objects have creationDates */
                    if ((lhs.creationDate != null) && (rhs.creationDate != null)) {
                        // The string is read as digits by position: year 0-4, month 4-6, day 6-8,
                        // hour 8-10, minute 10-12, second 12-14. A non-digit in any of these
                        // positions makes parseInt throw NumberFormatException out of the
                        // comparator.
                        if (
                                (lhs.creationDate.length() == 14) &&
                                        (rhs.creationDate.length() == 14)
                                ) {
                            // Date expects years since 1900 and zero-based months.
                            Date leftCreationDate = new Date(
                                    Integer.parseInt(lhs.creationDate.substring(0, 4)) - 1900,
                                    Integer.parseInt(lhs.creationDate.substring(4, 6)) - 1,
                                    Integer.parseInt(lhs.creationDate.substring(6, 8)),
                                    Integer.parseInt(lhs.creationDate.substring(8, 10)),
                                    Integer.parseInt(lhs.creationDate.substring(10, 12)),
                                    Integer.parseInt(lhs.creationDate.substring(12, 14))
                            );
                            Date rightCreationDate = new Date(
                                    Integer.parseInt(rhs.creationDate.substring(0, 4)) - 1900,
                                    Integer.parseInt(rhs.creationDate.substring(4, 6)) - 1,
                                    Integer.parseInt(rhs.creationDate.substring(6, 8)),
                                    Integer.parseInt(rhs.creationDate.substring(8, 10)),
                                    Integer.parseInt(rhs.creationDate.substring(10, 12)),
                                    Integer.parseInt(rhs.creationDate.substring(12, 14))
                            );
                            // Both dates are built in the default time zone, and compareTo orders
                            // them by their millisecond values.
                            return leftCreationDate.compareTo(rightCreationDate);
                        } else {
                            return (0);
                        }
                    } else {
                        /* at least one object lacks a creationDate, return 0 */
                        return (0);
                    }
                }
            };

    /** The Parcelable CREATOR object for {@code SFGenericDataType} objects. */
    @SuppressWarnings("WeakerAccess")
    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                @Override
                public SFGenericDataType createFromParcel(Parcel in) {
                    // This builds the base type only. A parcel written by a subclass needs that
                    // subclass's CREATOR, or the subclass fields are left unread.
                    return new SFGenericDataType(in);}
                @Override
                public SFGenericDataType[] newArray(int size) {
                    return (new SFGenericDataType[size]);}
            };

    /**
     * No file descriptors are written to the parcel, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Constructor used by {@link SFGenericDataType#CREATOR} to create
     * {@code SFGenericDataType} objects.
     * @param inParcel the {@link Parcel} from which we to draw the encapsulated data.
     */
    @SuppressWarnings("WeakerAccess")
    public SFGenericDataType(Parcel inParcel) {readFromParcel(inParcel);}

    /**
     * Retrieves the fields of this class encapsulated in a parcel.
     * @param inParcel the {@link Parcel} containing the encapsulated information.
     */
    @SuppressWarnings("WeakerAccess")
    protected void readFromParcel(Parcel inParcel) {
        // The read order must match writeToParcel field for field. Subclasses append their own
        // fields after these, so any change here must be made on both sides together.
        this.fileId = inParcel.readString();
        this.details = inParcel.readString();
        this.parentId = inParcel.readString();
        this.fileName = inParcel.readString();
        this.extra = inParcel.readString();
        // parentId fills two slots, and both are written from the same field. Both slots must stay
        // so that the positions of the later fields remain aligned.
        this.parentId = inParcel.readString();
        this.parentName = inParcel.readString();
        this.creationDate = inParcel.readString();
        this.owner = inParcel.readString();
        this.creatorFirstName = inParcel.readString();
        this.creatorLastName = inParcel.readString();
        this.type = inParcel.readString();
        this.destinationPath = inParcel.readString();
        // size and typeCode must be read with the same widths they are written with: a long and an
        // int.
        this.size = inParcel.readLong();
        this.typeCode = inParcel.readInt();
        this.progenyEditDate = inParcel.readString();
        this.streamId = inParcel.readString();
        this.v3Metadata = inParcel.readString();
        this.v3Url = inParcel.readString();

        // The eight flags travel as one array and are read back by index, so the index order here
        // must match the array built in writeToParcel.
        boolean[] flagArray = inParcel.createBooleanArray();
        this.firstFlag = flagArray[0];
        this.secondFlag = flagArray[1];
        this.thirdFlag = flagArray[2];
        this.fourthFlag = flagArray[3];
        this.fifthFlag = flagArray[4];
        this.sixthFlag = flagArray[5];
        this.favorite = flagArray[6];
        this.checkedOut = flagArray[7];

    }

    /**
     * Implementation of {@link #writeToParcel(android.os.Parcel, int)} to
     * store the fields of this class in a parcel.
     * @param parcel the {@link Parcel} in which the encapsulated information is stored.
     * @param flags  a {@code 0} or {@link android.os.Parcelable#PARCELABLE_WRITE_RETURN_VALUE}
     *               byte, describing the treatment when writing the parcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.fileId);
        parcel.writeString(this.details);
        parcel.writeString(this.parentId);
        parcel.writeString(this.fileName);
        parcel.writeString(this.extra);
        parcel.writeString(this.parentId);
        parcel.writeString(this.parentName);
        parcel.writeString(this.creationDate);
        parcel.writeString(this.owner);
        parcel.writeString(this.creatorFirstName);
        parcel.writeString(this.creatorLastName);
        parcel.writeString(this.type);
        parcel.writeString(this.destinationPath);
        parcel.writeLong(this.size);
        parcel.writeInt(this.typeCode);
        parcel.writeString(this.progenyEditDate);
        parcel.writeString(this.streamId);
        parcel.writeString(this.v3Metadata);
        parcel.writeString(this.v3Url);

        // Index order: the six numbered flags at 0-5, favorite at 6, and checkedOut at 7.
        parcel.writeBooleanArray(new boolean[]{
                this.firstFlag,
                this.secondFlag,
                this.thirdFlag,
                this.fourthFlag,
                this.fifthFlag,
                this.sixthFlag,
                this.favorite,
                this.checkedOut
        });
    }

    public static String parseResultsKey = "parse_results_key";
    public static String parseErrorKey = "parse_error_key";

    /**
     * Default constructor.
     */
    @SuppressWarnings("WeakerAccess")
    public SFGenericDataType() {}

    /**
     * Primary key supplied by the caller rather than generated.
     */
    @Id(name = "file_id", autoGenerate = false)
    public String fileId;

    @Column (name = "details")
    public String details;

    @Column (name = "parent_id")
    public String parentId;

    @Column (name = "parent_name")
    public String parentName;

    @Column (name = "creation_date")
    public String creationDate;

    @Column (name = "creator_f_name")
    public String creatorFirstName;
    @Column (name = "creator_l_name")
    public String creatorLastName;
    /**
     * owner has no column annotation, as is also true of extra, typeCode and the numbered flags.
     * These values persist only through parcels.
     */
    public String owner;


    @Column (name = "filename")
    public String fileName;

    public String extra;

    @Column (name = "type")
    public String type;


    @Column (name = "destination_path")
    public String destinationPath;

    @Column (name = "size")
    public long size;

    public boolean firstFlag;

    public boolean secondFlag = false;

    public boolean thirdFlag;
    public boolean fourthFlag;
    public boolean fifthFlag;
    public boolean sixthFlag = false;

    public int typeCode;

    @Column(name = "favorite")
    public boolean favorite = false;

    /**
     * Unlike the earlier string fields, these start empty rather than null.
     */
    @Column(name = "progenyEditDate")
    public String progenyEditDate = "";

    @Column(name = "streamId")
    public String streamId = "";

    @Column(name = "v3_metadata")
    public String v3Metadata = "";

    @Column(name = "v3_url")
    public String v3Url = "";

    @Column(name = "isCheckedOut")
    public boolean checkedOut = false;

}
