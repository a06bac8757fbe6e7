package com.bradarex.mobile.dataobjects.v3;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.orm.Column;
import com.bradarex.mobile.orm.Id;
import com.bradarex.mobile.shared.dataobjects.UploadInfo;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.FileViewContract;

import java.io.File;
import java.net.URISyntaxException;
import java.util.UUID;

/**
 * Representation of an item to be added to the transfer queue for processing.
 */
public class QueueItem implements Parcelable, QueueEntry {
	@Id(name = "_id", autoGenerate = true)
	private long localId = -1;

	@Column(name = "size")
	private long fileSize = 0; // only used for a new download/upload

	@Column(name = "bytes_transferred")
	private long bytesTransferred = 0; // how much data has been successfully transferred so far

	@Column(name = "attempts")
	private int attempts = 0;

	@Column(name = "isresume")
	private boolean resume = false;

	@Column(name = "overwrite_on_upload")
	private boolean overwriteOnUpload = false;

	@Column(name = "showinq", defaultValue = "1")
	private boolean showInQueue = true;

	@Column(name = "started", defaultValue = "0")
	private boolean started = false;

	/**
	 * The field starts at 0 while the column default is -1, so rows without a stored value read
	 * differently from new objects.
	 */
	@Column(name = "filecount", defaultValue = "-1")
	private int fileCount = 0;

	@Column(name = "delete_after_upload", defaultValue = "0")
	private boolean deleteAfterUpload = false; // whether or not to delete (only used for uploads)

	@Column(name = "lasterror")
	private String lastError = null; // details of the last error seen in the file
	@Column(name = "priority")
	private int priority = 0;

	@Column(name = "details")
	private String details = null; // misc details for upload/download

	@Column(name = "onhold")
	private boolean onHold = false;

	@Column(name = "rootid")
	private String rootId = null;

	@Column(name = "isfolder")
	private boolean folder = false;

	@Column(name = "hash")
	private String hash = null;

	@Column(name = "previous_spec_json")
	private String previousSpecJson = null; // last spec seen for this file

	@Column(name="stream_id")
	private String streamId = null;

	@Column(name = "share_id")
	private String shareId = null;
    /**
     * Parcelable requires this public static CREATOR; it rebuilds items through the Parcel
     * constructor.
     */
    public final static Parcelable.Creator<QueueItem> CREATOR = new QueueItemCreator();
	/**
	 * Always the id of the user that this queue element it for
	 *
	 */
	@Column(name = "user_id")
	private String userId;
	/**
	 * Id of the file or folder in ShareFile
	 */
	@Column(name = "sf_id")
	private String sfId;
	/**
	 * Id of the parent of this file or folder in ShareFile
	 */
	@Column(name = "sf_parentid")
	private String sfParentId;
	/**
	 * Always display name for the file or the folder
	 */
	@Column(name = "source_filename")
	private String sourceFileName;
	/**
	 * Only set for new uploads, can be used to rename a file
	 */
	@Column(name = "destination_filename")
	private String destinationFileName;
	/**
	 * The full path to a local file
	 */
	@Column(name = "source_path")
	private String sourcePath;
	/**
	 * The local destination path, unused for uploads, can be null for downloads
	 * Deprecated because we now use: {@link QueueItem#localDestinationFileName} instead
	 */
	@Column(name = "destination_path")
	@Deprecated
	private String destinationPath;
	/**
	 * Used to track the download, (will always be preset for new downloads)
	 */
	@Column(name = "url")
	private String url;
	@Column(name = "treeid", defaultValue = "0")
	private long treeId;
	/**
	 * 0=dl, 1=ul
	 */
	@Column(name = "type")
	private int type;

	@Column(name = "local_destination_file_name")
	private String localDestinationFileName;

	public QueueItem() {

	}

	/**
	 * Builds a download item (type 0) from a file view; nothing is written to the db here.
	 */
	@SuppressWarnings("deprecation")
	public static QueueItem fromFileInfo(FileViewContract fileInfo, boolean showInQueue) {

		QueueItem queueItem = new QueueItem();
		queueItem.userId = fileInfo.getAccount().getId();
		queueItem.sfId = fileInfo.getId();
		queueItem.sfParentId = fileInfo.getParentId();
		queueItem.type = 0; // download
		queueItem.sourceFileName = fileInfo.getName();
		queueItem.destinationFileName = fileInfo.getName();
		queueItem.sourcePath = null;
		queueItem.destinationPath = null; // leave unset
		queueItem.fileSize = fileInfo.getSize();
		queueItem.url = fileInfo.getUri().toString();
		// Downloads get priority 100 and uploads 200.
		queueItem.priority = 100;
		queueItem.showInQueue = showInQueue;
		queueItem.folder = false;
		queueItem.rootId = null;
		// An empty or null hash falls back to the item id, so hash is never empty when the id is
		// set.
		queueItem.hash = TextUtils.isEmpty(fileInfo.getHash()) ? fileInfo.getId() : fileInfo.getHash();
		queueItem.streamId = fileInfo.getStreamId();
		// A random UUID keeps two downloads of the same file name from sharing one local file.
		queueItem.localDestinationFileName = UUID.randomUUID().toString(); // unique file name for this destination
		return queueItem;
	}

	/**
	 * Construct a queue item to upload from an UploadInfo object
	 *
	 * @param userId the ID of the currently logged in user
	 * @param uploadInfo the UploadInfo object to upload
	 * @return a new queue item, not yet inserted into the db
	 */
	public static QueueItem fromUpload(String userId, UploadInfo uploadInfo) {
		QueueItem queueItem = new QueueItem();
		queueItem.userId = userId;
		queueItem.sfId = uploadInfo.getItemId();
		queueItem.sfParentId = uploadInfo.getParentId();
		queueItem.type = 1; // upload
		File source = new File(uploadInfo.getSourcePath());

		queueItem.sourceFileName = source.getName();
		queueItem.destinationFileName = uploadInfo.getDestinationFileName();
		queueItem.sourcePath = uploadInfo.getSourcePath();
		queueItem.destinationPath = null;
		queueItem.fileSize = uploadInfo.getSize();
		queueItem.bytesTransferred = 0;
		queueItem.attempts = 0;
		queueItem.resume = false;
		queueItem.overwriteOnUpload = uploadInfo.isOverwrite();
		queueItem.url = uploadInfo.getUrl();
		queueItem.deleteAfterUpload = uploadInfo.isDeleteAfterUpload();
		queueItem.details = uploadInfo.getDetails();
		queueItem.streamId = uploadInfo.getStreamId();
        queueItem.showInQueue = true;
        queueItem.started = false;

		queueItem.treeId = 0;
		queueItem.fileCount = 0;
		queueItem.priority = 200;
		return queueItem;
	}

    /**
     * Construct a queue item to upload from an UploadInfo object
     *
     * @param userId the ID of the currently logged in user
     * @param uploadInfo the UploadInfo object to upload
     * @param shareId the ID of the share the upload belongs to
     * @return a new queue item, not yet inserted into the db
     */
    public static QueueItem fromUploadWithShare(String userId, UploadInfo uploadInfo,
        String shareId) {
        // Same as fromUpload, plus the share id; all other fields come from fromUpload unchanged.
        QueueItem queueItem = fromUpload(userId, uploadInfo);
        queueItem.shareId = shareId;
        return queueItem;
    }

	public long getLocalId() {
		return localId;
	}

	public void setLastError(String lastError) {
		this.lastError = lastError;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the Parcel constructor field for field; moving, adding or
	 * removing a write here means the same change there.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(userId);
		out.writeString(sfId);
		out.writeString(sfParentId);
		out.writeString(sourceFileName);
		out.writeString(destinationFileName);
		out.writeString(sourcePath);
		out.writeString(destinationPath);
		out.writeString(url);
		out.writeString(lastError);
		out.writeLong(fileSize);
		out.writeLong(bytesTransferred);
		out.writeLong(treeId);
		out.writeLong(localId);
		out.writeInt(attempts);
		out.writeInt(type);
		out.writeInt(fileCount);
		// The array length must stay 7 on both sides, because readBooleanArray fails when the
		// lengths differ. Index order: resume, overwriteOnUpload, showInQueue, started,
		// deleteAfterUpload, onHold, folder.
		boolean[] booleans = new boolean[7];
		booleans[0] = resume;
		booleans[1] = overwriteOnUpload;
		booleans[2] = showInQueue;
		booleans[3] = started;
		booleans[4] = deleteAfterUpload;
		booleans[5] = onHold;
		booleans[6] = folder;
		out.writeBooleanArray(booleans);
		// lastError is written a second time here and read a second time in the same slot, so both
		// sides must keep this extra string.
		out.writeString(lastError);
		out.writeString(details);
		out.writeInt(priority);
		out.writeString(rootId);
		out.writeString(hash);
		out.writeString(previousSpecJson);
		out.writeString(localDestinationFileName);
		out.writeString(streamId);
        out.writeString(shareId);
	}

	private static class QueueItemCreator implements Parcelable.Creator<QueueItem> {

		@Override
		public QueueItem createFromParcel(Parcel source) {
			return parseItem(source);
		}

		@Override
		public QueueItem[] newArray(int size) {
			return newItemArray(size);
		}

		/**
		 * Factory method for creation of new QueueItem's from a parcel.
		 *
		 * @param source the parcel to create the new QueueItem from
		 * @return a new QueueItem
		 */
		public QueueItem parseItem(Parcel source) {
			return new QueueItem(source);
		}

		/**
		 * Factory method for the creation of a new QueueItem array.
		 *
		 * @param size the number of elements in the new array
		 * @return the new queueItem array
		 */
		public QueueItem[] newItemArray(int size) {
			return new QueueItem[size];
		}
	}

	/**
	 * Reads in exactly the order writeToParcel writes; see the note there.
	 */
	public QueueItem(Parcel in) {
		userId = in.readString();
		sfId = in.readString();
		sfParentId = in.readString();
		sourceFileName = in.readString();
		destinationFileName = in.readString();
		sourcePath = in.readString();
		destinationPath = in.readString();
		url = in.readString();
		lastError = in.readString();
		fileSize = in.readLong();
		bytesTransferred = in.readLong();
		treeId = in.readLong();
		localId = in.readLong();
		attempts = in.readInt();
		type = in.readInt();
		fileCount = in.readInt();
		boolean[] booleans = new boolean[7];
		in.readBooleanArray(booleans);
		resume = booleans[0];
		overwriteOnUpload = booleans[1];
		showInQueue = booleans[2];
		started = booleans[3];
		deleteAfterUpload = booleans[4];
		onHold = booleans[5];
		folder = booleans[6];
		// Overwrites the lastError read earlier with the second copy from the same parcel.
		lastError = in.readString();
		details = in.readString();
		priority = in.readInt();
		rootId = in.readString();
		hash = in.readString();
		previousSpecJson = in.readString();
		localDestinationFileName = in.readString();
		streamId = in.readString();
        shareId = in.readString();
    }

	public String getSourcePath() {
		return sourcePath;
	}

	public String getUserId() {
		return userId;
	}

	public String getSfId() {
		return sfId;
	}

	public void setSfId(final String sfId) {
		this.sfId = sfId;
	}

	public String getSfParentId() {
		return sfParentId;
	}

	public int getType() {
		return type;
	}

	public String getSourceFileName() {
		return sourceFileName;
	}

	/** The display name of the file or folder. */
	public String getFileName() {
		return sourceFileName;
	}

	/**
	 * @return the local source file path, which may or may not be null.
	 */
	public String getLocalSourcePath() {
		return sourcePath;
	}

	public String getDestinationFileName() {
		return destinationFileName;
	}

	/**
	 * @return the local destination file name
	 */
	public String getLocalDestinationFileName() {
		return localDestinationFileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getBytesTransferred() {
		return bytesTransferred;
	}

	public void setBytesTransferred(final long bytesTransferred) {
		this.bytesTransferred = bytesTransferred;
	}

	public boolean isOverwriteOnUpload() {
		return overwriteOnUpload;
	}

	public String getUrl() {
		return url;
	}

	public void setStarted(final boolean started) {
		this.started = started;
	}

	public boolean isDeleteAfterUpload() {
		return deleteAfterUpload;
	}

	/**
	 * Used to indicate that this item is starting a new attempt
	 *
	 * @return the incremented number of attempts
	 */
	public int incrementAttempts() {
		attempts++;
		return attempts;
	}

	/**
	 * Reset the transfer
	 *
	 * @return true if the transfer was actually reset
	 */
	public boolean resetTransfer() {
		// only transfers that are not downloads get their progress values reset
		boolean resetDone = false;
		if (!isDownload()) {
			attempts = 0;
			bytesTransferred = 0;
			lastError = null;
			resetDone = true;
		}
		return resetDone;
	}

	public boolean isUpload() {
		return type == 1;
	}

	public boolean isDownload() {
		return type == 0;
	}

	public void setResume(final boolean resume) {
		this.resume = resume;
	}

	public String getDetails() {
		return details;
	}

	public void setOnHold(final boolean onHold) {
		this.onHold = onHold;
	}

	public boolean hasExceededAttempts() {
		// The limit is 5: attempts 0 through 4 are allowed, and 5 or more counts as exceeded.
		return (attempts >= 5);
	}

	/**
	 * Indicate that this transfer is complete and can be set to complete.
	 *
	 * @return true if this transfer is complete (successfully)
	 */
	public boolean isTransferComplete() {
		// A fileSize of 0 (the default) reports complete before any bytes move; for example 0 >= 0
		// is true.
		return (bytesTransferred >= fileSize);
	}

	public boolean isFolder() {
		return folder;
	}

	public String getHash() {
		return hash;
	}

	/**
	 * Uploads are always ready. Downloads need both a non-empty url and a non-empty
	 * destinationFileName, which populateDefaults may fill in.
	 */
	public boolean isReadyToTransfer() {
		boolean ready = !isDownload();
		if (!ready) {
			// For downloads we need to know a few more things before we can transfer the file
			ready = ((url != null) && !url.isEmpty() && (destinationFileName != null) && !destinationFileName
					.isEmpty());
		}
		return ready;
	}

	/**
	 * Fills in the download url and the destination file name when they are missing.
	 */
	@Deprecated
	public void populateDefaults(final AccountModel currentAccount) {
		if (isDownload()) {
			if ((url == null) || url.isEmpty()) {
				Log2.debug("QueueItem", "Calculating default v3 url");
				// Setup the URL based on the domain
				try {
					// If this throws, url keeps its null or empty value and only a log line is
					// written, so isReadyToTransfer stays false for the item.
					url = com.pelvaro.sharefile.api.l.c_2.a(
                            currentAccount.getDomain(),
                            currentAccount.getPassword(), sfId).toString();
				} catch (URISyntaxException e) {
					Log2.errorWithThrowable("QueueItem", e);
				}
			}

			if ((destinationFileName == null) || destinationFileName.isEmpty()) {
				Log2.debug("QueueItem", "Setting destination based on source filename");
				// Just use the source filename for the destination
				destinationFileName = sourceFileName;
			}
		}
	}

	public String getDestinationName() {
		return destinationFileName;
	}

	public String getPreviousSpecJson() {
		return previousSpecJson;
	}

	public void setPreviousSpecJson(final String previousSpecJson) {
		this.previousSpecJson = previousSpecJson;
	}

	public String getStreamId() {
		return streamId;
	}

    public String getShareId() {
        return shareId;
    }

	/**
	 * Not a column: set when a failed upload has been restarted once, so it is not restarted
	 * again in this run.
	 */
	private transient boolean retried = false;

	/**
	 * Not a column: null lets the upload choose from its threaded flag.
	 */
	private transient String uploadMethod = null;

	public String getAccountId() {
		return userId;
	}

	public long getId() {
		return localId;
	}

	/** The upload's id is its stream id, as fromUpload takes it. */
	public String getUploadId() {
		return streamId;
	}

	/** The folder an upload goes into. */
	public String getDestinationId() {
		// An upload for a file request goes under the share's id (see fromUploadWithShare).
		return shareId != null ? shareId : sfParentId;
	}

	public String getUploadName() {
		return destinationFileName;
	}

	public long getUploadSize() {
		return fileSize;
	}

	public boolean getOverwrite() {
		return overwriteOnUpload;
	}

	public String getSourceUri() {
		return sourcePath;
	}

	public String getUploadMethod() {
		return uploadMethod;
	}

	/** The spec of the upload in progress, kept so an interrupted upload resumes. */
	public String getUploadSpec() {
		return previousSpecJson;
	}

	public void setUploadSpec(final String uploadSpec) {
		this.previousSpecJson = uploadSpec;
	}

	public boolean isRetried() {
		return retried;
	}

	public void markRetried() {
		retried = true;
	}

	public void setProgress(final long progress) {
		this.bytesTransferred = progress;
	}

	public void setUploadProgress(final long progress) {
		this.bytesTransferred = progress;
	}

	public String getLocalName() {
		return localDestinationFileName;
	}

	public String getLocalPath() {
		return sourcePath;
	}

	/** An upload still needs its local source file. */
	public boolean isKeptLocally() {
		return isUpload() && sourcePath != null;
	}
}
