/*
 * Presents a file hit from a search response as a read-only item. Most capability observables
 * return the shared falseFlag, and lock, hash and size queries return null or 0. Opening and
 * thumbnail loading do nothing, and editing throws. The MIME type and the getSortIndex value are
 * derived from the display name inherited from SearchResultItem. One lazily computed permission
 * flag and three mutable values back the sync and selection observables. Some getters hand out the
 * same object, so a value set through one is seen through the other.
 */
package com.bradarex.mvvm.search;

import android.graphics.Bitmap;
import android.webkit.MimeTypeMap;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.LazyValue;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.models.SFFileLock;
import com.pelvaro.sharefile.api.models.SFSearchResult;
import com.bradarex.common.FileUtils;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.mobile.shared.util.FileNameUtils;
import com.bradarex.mvvm.checkout.CheckoutContract;
import com.bradarex.mvvm.file.FileOpenOptions;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;

public class FileSearchResult extends SearchResultItem implements FileViewContract {

	public FileSearchResult(AccountModel context, SFSearchResult searchItemData) {
		super(context, searchItemData);
	}

	@Override
	public Observable<Boolean> getCanOpen() {
		return falseFlag;
	}

	@Override
	public Observable<Boolean> canRename() {
		return falseFlag;
	}

	@Override
	public Observable<Boolean> getCanOpenInApp() {
		return falseFlag;
	}

	@Override
	public Observable<Boolean> getCanEdit() {
		return falseFlag;
	}

	@Override
	public Observable<CheckoutContract> getLockState() {
		// Returns null instead of an observable, so callers binding to the lock state must handle
		// a missing value.
		return null;
	}

	@Override
	public Observable<Boolean> getCanCheckInOut() {
		return falseFlag;
	}

	@Override
	public boolean isHidden2() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void open(boolean isSelected) {
		// NOP
    }

	@Override
	public FileOpenOptions getOpenOptions() {
			return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMimeType() {
			// Lower-cases the extension that FileNameUtils extracts from the display name before
			// the Android MimeTypeMap lookup, which returns null when there is no mapping; if the
			// extension comes back as "pdf", the result is "application/pdf".
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					FileNameUtils.getExtension(getDisplayName()).toLowerCase());
			return mimeType;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loadThumbnail(int iconWidth, ResultCallback<Bitmap> callback) {
		//Nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void downloadForEditing(int percentToShow, ResultCallback<TempFileForEditing> callback) {
		// Always throws, so callers must not start an edit download for a search hit; getCanEdit
		// already reports editing as unavailable.
		throw new RuntimeException("Search files can't be downloaded");
	}

    @Override
    public String getFileName() {
        // Uses the raw file name from the search data, which may be null, unlike getDisplayName,
        // which falls back to other values.
        return searchItemData.getFileName();
    }

    @Override
    public SFFileLock getLockInfo() {
        return null;
    }

    @Override
    public String getHash() {
        return null;
    }

    @Override
    public String getLockExpiry() {
        return null;
    }

    @Override
    public long getFileSize() {
        // Reports 0 here, while the base class's getFileSizeBytes reads the size from the search
        // data.
        return 0;
    }

	@Override
	public int getSortIndex() {
		// The sort index is whatever the connector resource provider's getFileIcon returns for the
		// display name.
		return ServiceLocator2.getConnectorResourceProvider().getFileIcon(getDisplayName());
	}

	@Override
	public Observable<Boolean> observeDeleteEnabled() {
		return falseFlag;
	}

	/**
	 * Returned by both isMarkedForSync and isSyncConflicted, so the two observables always hold
	 * the same value.
	 */
	protected Settable<Boolean> flaggedFlag = new MutableValue<>(false);

	// Evaluated on first access: asks the item permissions whether the current user may download this file
	@SuppressWarnings("serial")
	protected Settable<Boolean> downloadedFlag = new LazyValue<Boolean>()  {
        
		@Override
		protected Boolean load()
		{
			return computeDownloadAllowed();
		}

		// Builds the identifier to check by passing the URI string, the item id and the stream id
		// to ShareFileUtils.replaceIfContains, then asks the item permissions whether the
		// account's getId3 user is allowed for it.
		protected Boolean computeDownloadAllowed() {
            String currentUserId = getContext().getId3();
            String itemId = ShareFileUtils.replaceIfContains(getUri().toString(), getItemId(), getStreamId());
            return ServiceLocator2.getItemPermissions().isAllowedFor(currentUserId, itemId);
        }
    };

	/**
	 * Exposed as the sync label; starts out null.
	 */
	protected Settable<String> lastError = new MutableValue<>(null);
	/**
	 * Exposed through isSyncRequired; starts out true.
	 */
	protected Settable<Boolean> enabledFlag = new MutableValue<>(true);

	@Override
	public Settable<Boolean> isMarkedForSync() {
		return flaggedFlag;
	}

	@Override
	public Settable<Boolean> isSyncPaused() {
		// Backed by the lazy permission flag, which getSelectable also returns, so the first read
		// of either one runs the permission check.
		return downloadedFlag;
	}

	@Override
	public Settable<Boolean> isSyncConflicted() {
		return flaggedFlag;
	}

	@Override
	public Settable<String> getSyncLabel() {
		return lastError;
	}

	@Override
	public Settable<Boolean> isSyncRequired() {
		return enabledFlag;
	}

	@Override
	public String getTitle() {
		// Shows the parent semantic path when the search data has one, otherwise the size
		// formatted by FileUtils.
		return getPath() != null
				? getPath()
				: FileUtils.formatFileSize(getSize());
	}

	@Override
	public Observable<Boolean> isSyncAvailable() {
		return falseFlag;
	}

	@Override
	public boolean isFile() {
		return true;
	}

	@Override
	public boolean canDownloadOffline() {
		// Requires both the value of reset() on getCanOpen's observable and the account's offline
		// setting to be true.
		return getCanOpen().reset() && getContext().isOfflineEnabled();
	}

	@Override
	public Observable<Boolean> getSelectable() {
		return downloadedFlag;
	}

	@Override
	public String getItemType() {
		return "file";
	}

	@Override
	public boolean isDownloadable() {
		// Reports not downloadable, in line with downloadForEditing, which throws.
		return false;
	}

	@Override
	public boolean canApprove() {
		return false;
	}

	@Override
	public boolean supportsOffline() {
		return false;
	}

	@Override
	public String getObjectType() {
		return null;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}
}
