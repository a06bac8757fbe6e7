/*
 * Records one file upload: its local source, display name, destination parent id and link, size,
 * owner and state flags. The factories build it from a local File plus a folder node and choose
 * the parent id and link by the kind of folder. buildInfo then fills in the fixed starting state.
 * Instances pass between components through a Parcel that keeps only some of the fields, and they
 * sort by size, then by name.
 */
package com.bradarex.mobile.shared.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvaro.sharefile.api.l.c_2;
import com.bradarex.common.FileUtils;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.favorites.FavoritesContract;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.links.LinkedProvider;

import java.io.File;
import java.util.UUID;

/**
 * Data object for upload data.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class UploadInfo implements Parcelable, Comparable {
	// buildInfo sets localPath and originalPath from the same File path. Only localPath is read
	// back, through getLocalPath and getSourcePath.
	private String localPath = null;
    private String originalPath = null;
    private String fileName = null;
    private String customName = null;
    private String parentId = null;
    // Byte count, used as the first sort key.
    private long size = 0;
    private boolean completed = false;
    private String hash = null;
    private String ownerId = null;
    private boolean resumable = false;
    private boolean encrypted = false;
    private String parentName = null;
    private String uploadId = null;
    private boolean deleteAfterUpload = false;
    private boolean fromContentProvider = false;
    private boolean overwrite = false;
    private boolean queued = false;
    private String directory = null;
    private String note = null;
    
    @Override
    public int compareTo(final Object c) {
    	 // An argument that is not an UploadInfo throws ClassCastException at this cast.
    	 UploadInfo compareUploadInfo = (UploadInfo) c;

    	return this.compareBySizeThenName(compareUploadInfo);
    }
    
    public int compareBySizeThenName(final UploadInfo c) {
    	int result;
    	
    	// A null other sorts after this one, and smaller sizes come first. At equal size the names
    	// compare ignoring case, so "b.txt" against "A.txt" at 10 bytes each is positive. A blank
    	// name on either side ties at 0.
    	if (c == null || size < c.size) {
    		result = -1;
    	} else if (size > c.size) {
    		result = 1;
    	} else {
			if (FileUtils.isBlankName(fileName) || FileUtils.isBlankName(c.fileName)) {
				result = 0;
			} else {
				result =  this.fileName.compareToIgnoreCase(c.fileName);
			}
    	}
    	
    	return result;
    }
        
    public UploadInfo() {
    	// Each new record gets a fresh random id, while the String constructor keeps the id the
    	// caller gives.
    	uploadId = UUID.randomUUID().toString();
    }
    
    public UploadInfo(final String id) {
        uploadId = id;
    }
    
    // uploadId comes from the Parcel, not a new UUID. hash, note, directory, overwrite, queued,
    // deleteAfterUpload and fromContentProvider are not read, so a rebuilt copy keeps their
    // initializer defaults.
    public UploadInfo(final Parcel in) {
        readFromParcel(in);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public void readFromParcel(final Parcel in) {
        // Strings must be read in the exact order writeToParcel writes them, or values land in the
        // wrong fields.
        localPath = in.readString();
        originalPath = in.readString();
        fileName = in.readString();
        customName = in.readString();
        ownerId = in.readString();
        parentId = in.readString();
        parentName = in.readString();
        uploadId = in.readString();
        size = in.readLong();
        // The three flags travel as one boolean array, indexed completed, resumable, encrypted,
        // matching the array written below.
        final boolean[] array = in.createBooleanArray();
        completed = array[0];  
        resumable = array[1];
        encrypted = array[2];
    }
    
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(localPath);
        out.writeString(originalPath);
        out.writeString(fileName);
        out.writeString(customName);
        out.writeString(ownerId);
        out.writeString(parentId);
        out.writeString(parentName);
        out.writeString(uploadId);
        out.writeLong(size);
        final boolean[] array = new boolean[] { completed, resumable, encrypted };
        out.writeBooleanArray(array);        
    }
    
    // Android rebuilds instances through this raw Creator. Both callbacks forward to helpers that
    // use the Parcel constructor or allocate the array.
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public UploadInfo create(final Parcel parcel) {
          return new UploadInfo(parcel);
        }

        @Override
        public UploadInfo createFromParcel(final Parcel parcel) {
          return create(parcel);
        }

        public UploadInfo[] createArray(final int size) {
          return new UploadInfo[size];
        }

        @Override
        public UploadInfo[] newArray(final int size) {
            return createArray(size);
        }
      };
              
    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(final String localPath) {
        this.localPath = localPath;
    }
    
    public void setOriginalPath(final String originalPath) {
        this.originalPath = originalPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }
    
    public String getDisplayName() {
    	// Only null falls back to fileName, so an empty custom name is shown as empty.
    	return (customName != null) ? customName : fileName; 
    }
    
    public void setCustomName(final String customName) {
        this.customName = customName;
    }    
    
    public long getSize() {
        return size;
    }

    public void setSize(final long size) {
        this.size = size;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(final boolean completed) {
        this.completed = completed;
    }
    
    public String getHash() {
        return hash;
    }

    public void setHash(final String hash) {
        this.hash = hash;
    }
    
    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(final String ownerId) {
        this.ownerId = ownerId;
    }
    
    public boolean isResumable() {
        return resumable;
    }

    public void setResumable(final boolean resumable) {
        this.resumable = resumable;
    }
    
    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(final boolean encrypted) {
        this.encrypted = encrypted;
    }
    
    public String getParentId() {
        return parentId;
    }

    public void setParentId(final String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }      
    
    public String getUploadId() {
        return uploadId;
    }         
    
    /**
     * Builds upload info from the object info given.
     */
    public static UploadInfo fromFileItem(final File file, final FileViewContract item) {
    	UploadInfo uInfo = null;
    	final FolderItem parent = item.getParent();
    	
    	// With no parent, nothing is built: the problem is logged and null is returned.
    	if (parent == null) {
    		Log2.errorWithThrowable("UploadInfo", new Exception("Parent is missing"));
    	} else {
			if (parent instanceof FavoritesContract) {
				// For a favorite, the parent id comes from the item. The link comes from
				// ShareFileUtils.replaceIfContains applied to the favorite's URI, its id and that
				// parent id.
				final String pId = item.getParentId();
				final String hash = ShareFileUtils.replaceIfContains(parent.getUri().toString(), parent.getId(), pId);
				uInfo = buildInfo(file, item.getFileName(), item.getParentName(), pId, hash, item.getOwnerId());
			} else {
				// Other parents go through fromFileAndNode, which takes both values from the node
				// itself.
				uInfo = fromFileAndNode(file, item.getFileName(), item.getParentName(), item.getParent(), item.getOwnerId());
			}
		}

        return uInfo;
    }
    
    public static UploadInfo fromFileAndNode(final File file, final String customName, final String parentName, final FolderItem parentNode, final String ownerId) {
    	String pId = null;
    	String hash = null;
    	// A linked folder supplies its link URI as the hash and c_2.a of that link as the parent
    	// id. Any other node, which must be non-null, gives its own id and URI.
    	if (parentNode instanceof LinkedProvider) {
    		hash = ((LinkedProvider) parentNode).getLinkUri().toString();
    		pId = c_2.a(hash); 
    	} else {
    		pId = parentNode.getId();
    		hash = parentNode.getUri().toString();
    	}
    	return buildInfo(file, customName, parentName, pId, hash, ownerId);
    }

    private static UploadInfo buildInfo(final File file, final String customName, final String parentName,
			final String pId, final String hash, final String ownerId) {
		// The random id set by the constructor is replaced below by another fresh one, so each
		// built upload has its own id.
		final UploadInfo uInfo = new UploadInfo();
        
        uInfo.setLocalPath(file.getPath());
        uInfo.setOriginalPath(file.getPath());        
        uInfo.setFileName(file.getName());
        uInfo.setCustomName(customName);        
        // File.length() returns 0 for a file that does not exist, so size is then 0.
        uInfo.setSize(file.length());
        uInfo.setCompleted(false);
        // Each built upload starts out incomplete, resumable and encrypted.
        uInfo.setResumable(true);
        uInfo.setEncrypted(true);
		uInfo.parentName = parentName;
        uInfo.uploadId = UUID.randomUUID().toString();
		uInfo.setParentId(pId);
		uInfo.setHash(hash);
        // A null owner becomes an empty string, so the field is non-null.
        uInfo.setOwnerId(ownerId == null ? "" : ownerId);
		return uInfo;
	}

    // The members below are not parcelled, so they do not survive readFromParcel.

    /** Uploads go into the parent, so the queue records the parent id as the item id. */
    public String getItemId() {
        return parentId;
    }

    public String getSourcePath() {
        return localPath;
    }

    public String getDestinationFileName() {
        // Like getUploadName, this is customName when it is set, otherwise fileName.
        return getDisplayName();
    }

    public String getUploadName() {
        return getDisplayName();
    }

    public void setUploadName(final String uploadName) {
        // setUploadName and setOriginalFilename both write customName, so the last call wins and
        // fileName is left unchanged.
        setCustomName(uploadName);
    }

    public void setOriginalFilename(final String originalFilename) {
        setCustomName(originalFilename);
    }

    /** The link of the destination folder, kept as the hash. */
    public String getUrl() {
        return hash;
    }

    public void setFolderLink(final String folderLink) {
        setHash(folderLink);
    }

    /** The encoded folder link is the parent id, as fromFileAndNode derives it for links. */
    public void setEncodedFolderLink(final String encodedFolderLink) {
        setParentId(encodedFolderLink);
    }

    /** Unique per upload, so a queue item and its upload task match on it. */
    public String getStreamId() {
        return uploadId;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public boolean isDeleteAfterUpload() {
        return deleteAfterUpload;
    }

    public void setDeleteAfterUpload(final boolean deleteAfterUpload) {
        this.deleteAfterUpload = deleteAfterUpload;
    }

    /** A moved file is one whose source goes once it is uploaded. */
    public boolean isMoveUpload() {
        return deleteAfterUpload;
    }

    public boolean isFromContentProvider() {
        return fromContentProvider;
    }

    public void setFromContentProvider(final boolean fromContentProvider) {
        this.fromContentProvider = fromContentProvider;
    }

    public void setDirectory(final String directory) {
        this.directory = directory;
    }

    public void setQueued(final boolean queued) {
        this.queued = queued;
    }

    public String getDetails() {
        // Returns the text stored by setNote, or null if none was set.
        return note;
    }

    public void setNote(final String note) {
        this.note = note;
    }
}
