/*
 * Describes one offline file or folder entry of the sync map as ORM columns, and carries it
 * between components as a Parcelable. Parcel writing and reading follow one fixed field order,
 * with the four boolean flags packed into a single trailing array. Getters expose ids, names,
 * paths and sync flags. Several getters return the same field under different names, and
 * getLogicalId prefers the stream id over the file id when a stream id is set.
 */
package com.bradarex.mobile.data.access;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradarex.mobile.orm.Column;
import com.bradarex.mobile.orm.Id;

/**
 *  It represents an offline file
 */
public class SyncMapItem implements Parcelable {

    /**
     * Columns without nullable = false start as null, zero or false in code. The file id, name,
     * parent id, user id, md5, size and type columns are declared non-nullable.
     */
    @Column(name = "details")
    private String details = null;
    @Column(name = "creator_f_name")
    private String creatorFirstName = null;
    @Column(name = "creator_l_name")
    private String creatorLastName = null;
    @Column(name = "destination_path")
    private String destinationPath = null;
    @Column(name = "map_state", defaultValue = "0")
    private int mapState = 0;
    @Column(name = "symlink")
    private String symlink = null;
    @Column(name = "sync_state", defaultValue = "0")
    private int syncState = 0;
    @Column(name = "favorite", defaultValue = "0")
    private boolean favorite = false;
    @Column(name = "shared", defaultValue = "0")
    private boolean shared = false;
    @Column(name = "check_autosync", defaultValue = "0")
    private boolean checkAutosync = false;
    @Column(name = "autosync_root", defaultValue = "''")
    private String autosyncRoot = null;
    @Column(name = "v3_metadata", defaultValue = "''")
    private String v3Metadata = null;
    @Column(name = "progenyEditDate", defaultValue = "''")
    private String progenyEditDate = "";
    @Column(name = "streamId", defaultValue = "''")
    private String streamId = null;
    @Column(name = "v3_url", defaultValue = "''")
    private String v3Url = null;
    @Column(name = "isCheckedOut", defaultValue = "0")
    private boolean checkedOut = false;
    @Id(name = "_id", autoGenerate = true)
    private long id;
    @Column(name = "file_id", nullable = false)
    private String fileId;
    @Column(name = "filename", nullable = false)
    private String fileName;
    @Column(name = "parent_name")
    private String parentName;
    @Column(name = "parent_id", nullable = false)
    private String parentId;
    @Column(name = "user_id", nullable = false)
    private String userId;
    @Column(name = "md5", nullable = false)
    private String md5;
    /**
     * Boxed, unlike the other long fields, so the column value can be absent.
     */
    @Column(name = "creation_date")
    private Long creationDate;
    @Column(name = "size", nullable = false)
    private long size;
    @Column(name = "type", nullable = false)
    private String type;
    @Column(name = "local_hash")
    private String localHash;
    @Column(name = "migrated_file_path")
    private String migratedFilePath;

    /**
     * Leaves every field at its initializer, e.g. mapState and syncState are 0 and the four flags
     * are false.
     */
    public SyncMapItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * must change both methods, or every later field is read from the wrong position.
     */
    public SyncMapItem(Parcel in) {
        super();
        id = in.readLong();
        details = in.readString();
        fileId = in.readString();
        fileName = in.readString();
        parentName = in.readString();
        parentId = in.readString();
        userId = in.readString();
        md5 = in.readString();
        creationDate = in.readLong();
        creatorFirstName = in.readString();
        creatorLastName = in.readString();
        destinationPath = in.readString();
        size = in.readLong();
        type = in.readString();
        mapState = in.readInt();
        syncState = in.readInt();
        autosyncRoot = in.readString();
        v3Metadata = in.readString();
        progenyEditDate = in.readString();
        streamId = in.readString();
        v3Url = in.readString();
        localHash = in.readString();

        // Sized 4 to match the array writeToParcel writes. Parcel.readBooleanArray rejects a
        // length mismatch, so adding a flag means changing both sizes.
        boolean flags[] = new boolean[4];
        in.readBooleanArray(flags);
        this.favorite = flags[0];
        this.shared = flags[1];
        this.checkAutosync = flags[2];
        this.checkedOut = flags[3];
    }

    /**
     * @return the file identifier
     */
    public String getFileId() {
        return fileId;
    }


    /**
     * @return the file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @return the user identifier
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @return the MD5 hash
     */
    public String getMd5() {
        return md5;
    }

    /**
     * @return true if autosync is enabled for this
     */
    public boolean isCheckAutosync() {
        return checkAutosync;
    }

    public String getMigratedFilePath() {
        return migratedFilePath;
    }
    
    /**
     * Sets the autosync check flag
     *
     * @param checkAutosync needs to be updated
     */
    public void setCheckAutosync(boolean checkAutosync) {
        this.checkAutosync = checkAutosync;
    }

    /**
     * @return the autosync root
     */
    public String getAutosyncRoot() {
        return autosyncRoot;
    }

    public String getStreamId() {
        return streamId;
    }

    /**
     * The v3 URL column; getUrl returns the same value.
     */
    public String getV3Url() {
        return v3Url;
    }

    /** Same as getV3Url. */
    public String getUrl() {
        return v3Url;
    }

    /** Same as getFileName. */
    public String getName() {
        return fileName;
    }

    /**
     * The id the entry was recorded under in the old sync map. The old map keeps one id per row,
     * and the item keeps that id in the new store, so the item and new ids below are the same.
     */
    public String getOldItemId() {
        return fileId;
    }

    public String getNewItemId() {
        return fileId;
    }

    public String getItemId() {
        return fileId;
    }

    /**
     * The logical id across versions: a file's stream id. A folder has no stream, so its logical
     * id is its own id.
     */
    public String getLogicalId() {
        // Falls back to the file id when the stream id is null or empty, e.g. a null stream id
        // with file id f1 gives f1, while stream id s7 gives s7.
        return streamId == null || streamId.isEmpty() ? fileId : streamId;
    }

    /** Where the local copy is kept (destination_path). */
    public String getPath() {
        return destinationPath;
    }

    /**
     * @return the symlink
     */
    public String getSymlink() {
        return symlink;
    }


    /**
     * @return the parent id
     */
    public String getParentId() {
        return parentId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the long id first and the boolean array last. A new field must be added at the
        // same position here and in the Parcel constructor.
        dest.writeLong(id);
        dest.writeString(details);
        dest.writeString(fileId);
        dest.writeString(fileName);
        dest.writeString(parentName);
        dest.writeString(parentId);
        dest.writeString(userId);
        dest.writeString(md5);
        dest.writeLong(creationDate);
        dest.writeString(creatorFirstName);
        dest.writeString(creatorLastName);
        dest.writeString(destinationPath);
        dest.writeLong(size);
        dest.writeString(type);
        dest.writeInt(mapState);
        dest.writeInt(syncState);
        dest.writeString(autosyncRoot);
        dest.writeString(v3Metadata);
        dest.writeString(progenyEditDate);
        dest.writeString(streamId);
        dest.writeString(v3Url);
        dest.writeString(localHash);

        // The flags go last as one array in the order favorite, shared, checkAutosync, checkedOut,
        // matching the indices the constructor reads.
        boolean flags_[] = new boolean[]{favorite, shared, checkAutosync, checkedOut};
        dest.writeBooleanArray(flags_);
    }

    /**
     * Lets Parcel readers rebuild items through the Parcel constructor; newArray gives an array of
     * nulls.
     */
    public static final Parcelable.Creator<SyncMapItem> CREATOR = new Parcelable.Creator<SyncMapItem>() {
        @Override
        public SyncMapItem createFromParcel(Parcel source) {
            SyncMapItem ti = new SyncMapItem(source);
            return ti;
        }

        @Override
        public SyncMapItem[] newArray(int size) {
            return new SyncMapItem[size];
        }
    };

    @Override
    public String toString() {
        // Shows only the type, file id and name, e.g. type T, id f1 and name a.txt give
        // SyncMapItem[T, id=f1, name=a.txt].
        return "SyncMapItem[" + type + ", id=" + fileId + ", name=" + fileName + "]";
    }

}
