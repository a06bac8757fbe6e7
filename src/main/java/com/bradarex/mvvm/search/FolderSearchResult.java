/*
 * Presents a folder hit from a search response as a read-only folder. Its add, move, delete,
 * share, note and sync observables return the shared falseFlag, and it offers no children
 * collection or view-model copy. Identity checks compare the item id case-insensitively against
 * fixed ids and against the account's home folder id. getTitle combines those checks with the
 * provider type to choose between the parent path, a formatted size and null. Sync and selection
 * observables are backed by a mutable expanded flag, a lazily computed availability flag, an error
 * label and an enabled flag.
 */
package com.bradarex.mvvm.search;

import com.pelvaro.binding.observable.LazyValue;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.models.SFSearchResult;
import com.bradarex.common.FileUtils;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.sort.ItemCollection;

public class FolderSearchResult extends SearchResultItem implements FolderItem {

	public FolderSearchResult(AccountModel context, SFSearchResult searchItemData) {
		super(context, searchItemData);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	@Override
	public FolderItem copyViewModel() {
		return null;
	}

	@Override
	public Settable<ItemCollection> getChildrenState() {
		// Returns null, so a folder hit cannot be browsed through its children state.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCifsConnector() {
        // Case-insensitive, so "C-CIFS" also matches; isConnectorRoot uses this check together
        // with isSpecialSite.
        return "c-cifs".equalsIgnoreCase(getItemId());
	}

	public boolean isSpecialSite() {
        return "c-sp".equalsIgnoreCase(getItemId());
	}

	@Override
	public int getFileCount() {
		return 0;
	}

	@Override
	public Observable<Boolean> isSyncAvailable() {
		return falseFlag;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canScopedMove() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canUpload() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Observable<Boolean> getShareEnabled() {
		return falseFlag;
	}

	@Override
	public Observable<Boolean> observeAddEnabled() {
		return falseFlag;
	}

	@Override
	public Observable<Boolean> observeDeleteEnabled() {
		return falseFlag;
	}

	@Override
	public Observable<Boolean> observeMoveEnabled() {
		return falseFlag;
	}

	@Override
	public Observable<Boolean> getNoteEnabled() {
		return falseFlag;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPrivateZone() {
		return false;
	}

    @Override
    public int getSortIndex()
    {
        return ServiceLocator2.getConnectorResourceProvider().getConnectorIconFor(getItemId());
    }

	@Override
	public boolean isRoot() {
		String itemId = getItemId();
        // Null-safe; matches the ids "root" or "top" in any letter case, so "ROOT" gives true and
        // "home" gives false.
        return itemId != null && (itemId.equalsIgnoreCase(new String("root"))
                || itemId.equalsIgnoreCase(new String("top")));
    }

	@Override
	public boolean isRootOrTop() {
		// True when the item id equals the account's home folder id, ignoring case; a null item id
		// gives false.
		return getItemId() != null && getItemId().equalsIgnoreCase(context.getHomeFolderId());
	}

	@Override
	public boolean isConnectorRoot() {
        // The null check comes first, so a hit without an item id is never treated as a connector
        // root.
        return getItemId() != null && (isCifsConnector() || isSpecialSite());
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Observable<Boolean> getAddFolderEnabled() {
		return falseFlag;
	}

	@Override
	public boolean isCurrentFolderRoot() {
		return false;
	}

	@Override
	public boolean canScopedCopy() {
		return false;
	}

	@Override
	public Observable<Boolean> getSyncEnabled() {
		return falseFlag;
	}

	@Override
	public Settable<Boolean> isMarkedForSync() {
		return expandedFlag;
	}

	@Override
	public Settable<Boolean> isSyncPaused() {
		return availableFlag;
	}

	/**
	 * Shared by isMarkedForSync and isSyncConflicted, so both always report the same value.
	 */
	private Settable<Boolean> expandedFlag = new MutableValue<>(false);
	// Evaluated on first access: asks the item permissions whether the folder is available to the current user
	@SuppressWarnings("serial")
	protected Settable<Boolean> availableFlag = new LazyValue<Boolean>()  {
        
		@Override
		protected Boolean load()
		{
			return computeAvailable();
		}

		// Asks the item permissions whether the account's getId3 user may use the folder at this
		// URI; isSyncPaused and getSelectable both read this lazily computed value.
		protected Boolean computeAvailable() {
            String currentUserId = getContext().getId3();
            return ServiceLocator2.getItemPermissions().isAllowedForFolder(currentUserId, getUri().toString());
        }
	};
	@Override
	public Settable<Boolean> isSyncConflicted() {
		return expandedFlag;
	}

	private Settable<String> errorMessage = new MutableValue<>(null);
	@Override
	public Settable<String> getSyncLabel() {
		return errorMessage;
	}
	protected Settable<Boolean> enabledFlag = new MutableValue<>(true);
	@Override
	public Settable<Boolean> isSyncRequired() {
		return enabledFlag;
	}

	@Override
	public String getTitle() {
		// Shows the parent path for a hit of the ProviderType.PROVIDER_TYPE_SF provider when a
		// path exists. Otherwise it shows a formatted size for folders that are neither top level
		// nor connector roots, and null for those; for example, a "c-cifs" hit without a path gets
		// null.
		return getProviderType() == ProviderType.PROVIDER_TYPE_SF &&
					getPath() != null
					? getPath()
					: !isTopLevel() && !isConnectorRoot()
						? FileUtils.formatFileSize(getSize())
						: null;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public Observable<Boolean> getSelectable() {
		return availableFlag;
	}

	@Override
	public String getItemType() {
		return "folder"; 
	}
}
