/*
 * Models a search as a folder-like container. It reports a fixed id and parent id of
 * "search_results", a localized title and the search term, and holds the result items in children,
 * which subclasses fill. Its capability observables all return one constant false value and its
 * boolean capability checks are false. Most mutation methods do nothing, while parent or stream
 * access throws. One loading flag is shared by the marked, paused and conflicted sync getters, and
 * total size and file count are recomputed from children on each call.
 */
package com.bradarex.mvvm.search;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.models.SFCapability;
import com.pelvaro.sharefile.api.models.SFCapabilityName;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFItemInfo;
import com.pelvaro.sharefile.api.models.SFMetadata;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.resources.Resources2;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchResultViewModel implements SearchSource {
    private final String tag = "SearchResultViewModel";

	/**
	 * A constant false value returned by every capability observable below, so none of them ever
	 * reports enabled.
	 */
	final private ConstantValue<Boolean> busyFlag = new ConstantValue<>(false);

	/**
	 * Package-private, so only classes in this package can build it. The id is fixed to
	 * "search_results" and the display name is the localized search string, while searchTitle
	 * keeps the literal "Search".
	 */
	SearchResultViewModel(AccountModel context, String searchTerm) {
		this.searchTerm = searchTerm;
		this.resultId = "search_results";
		this.info = new SFItemInfo();		
		searchTitle = "Search";
		localizedTitle = ServiceLocator2.getStringResources().getString(Resources2.Strings.strSearch);
        this.context = context;
	}

	@Override
	public String getId2() {
		return resultId;
	}
	
	@Override
	public String getDisplayName() {
		return localizedTitle;
	}
	
	@Override
	public String getSearchTerm()
	{
		return searchTerm; 
	}
	
	@Override
	public Observable<Boolean> observeSendEnabled()
	{
		return busyFlag;
	}

	@Override
	public Observable<Boolean> getShareEnabled()
	{
		return busyFlag;
	}
	
	@Override
	public boolean canManagePermissions()
	{
		return false;
	}
	
	@Override
	public boolean isPinned()
	{
		return false;
	}

	@Override
	public AccountModel getAccount()
	{
		return context;
	}

	@Override
	public boolean isCurrentFolderRoot()
	{
		return false;
	}

    @Override
	public void share()
	{
		// Sharing is not supported; the call only logs a deprecated-caller debug message.
		Log2.logDebugCallerDeprecated("Can't share search results");
	}
	
	@Override
	public ProviderType getProviderType()
	{
		return ProviderType.fromUri(getUri());
	}
	
	@Override
	public boolean isRootOrTop()
	{
		return false;
	}

	@Override
	public int getSortIndex() {
	    // Every search container gets the sort index the connector resource provider gives for the
	    // folder section.
	    return ServiceLocator2.getConnectorResourceProvider().getConnectorIcon(AppResources.NavigationSection.FOLDER);
	}

	@Override
	public SFCapability getCapability(SFCapabilityName name) {
		return null;
	}

	@Override
	public Observable<Boolean> observeFavorite() {
		return busyFlag;
	}
	
	@Override
	public AsyncValidator<String> getDescriptionMetadata() {
		return null;
	}

	@Override
	public boolean canScopedCopy()
	{
		return false;
	}

	@Override
	public void updateDetails(ResultCallback<SFItem> callback) { /* NOP */ }


    @Override
	public ArrayList<SFMetadata> getMetadata2() {
		return null;
	}

    @Override
	public Observable<Boolean> observeAddEnabled() {
		return busyFlag;
	}

    @Override
    public Observable<Boolean> observeDeleteEnabled() {
        return busyFlag;
    }

    @Override
    public Observable<Boolean> observeMoveEnabled() {
        return busyFlag;
    }
    @Override
    public Observable<Boolean> getNoteEnabled() {
        return busyFlag;
    }

	@Override
	public boolean isPrivateZone() {
		return false;
	}

	@Override
	public boolean isConnectorRoot() {
		return false;
	}

	@Override
	public boolean isCifsConnector() {
		return false;
	}

    @Override
	public Observable<Boolean> isSyncAvailable() {
		return busyFlag;
	}

    @Override
	public Observable<Boolean> observeCopyEnabled() {
		return busyFlag;
	}

    @Override
    public Settable<Boolean> isMarkedForSync() {
        // The same loadingFlag backs isMarkedForSync, isSyncPaused and isSyncConflicted, so
        // setting one sets all three.
        return loadingFlag;
    }

    @Override
    public Settable<Boolean> isSyncPaused() {
        return loadingFlag;
    }

    @Override
    public Settable<Boolean> isSyncConflicted() {
        return loadingFlag;
    }

    @Override
    public Settable<String> getSyncLabel() {
        return errorText;
    }

    @Override
    public Settable<Boolean> isSyncRequired() {
        return visibleFlag;
    }

    @Override
    public String getPath() {
        return null;
    }

    // Total size of all result items
    @Override
    public long getFileSizeBytes() {
        // Sums getSize over the children, treating a null list as empty; for example, hits of 100
        // and 250 give 350.
        long total = 0;
        if (children != null) {
            for (ItemViewModel child : children) {
                total = child.getSize() + total;
            }
        }
        return total;
    }

    /**
     * Null until a subclass assigns it; SearchResults sets it in its constructor before adding
     * hits.
     */
    protected List<ItemViewModel> children;
	private Settable<Boolean> loadingFlag = new MutableValue<>(false) ;
	private Settable<String> errorText = new MutableValue<>(null) ;
    /**
     * Public and starts out true; exposed through isSyncRequired.
     */
    public Settable<Boolean> visibleFlag = new MutableValue<>(true) ;

	@Override
	public void refresh(ResultCallback callback) {
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParent(FolderItem parent) {
            throw new RuntimeException("Search items can't have parents");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FolderItem getParentModel() {
            throw new RuntimeException("Search items can't have parents");
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public String getParentId()
    {
        // Returns the container's own id, so the parent id equals getId2.
        return resultId;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void toggleFavorite(ResultCallback callback) {
    }

	@Override
	public FolderItem copyViewModel() {
		return null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	@Override
	public void rename(String itemId, ResultCallback<SFItem> callback) { /* NOP */ }

    @Override
    public String getStreamId() {
        // Always throws, so callers must not ask the search container for a stream id.
        throw new RuntimeException("Fake Search Results folder, no stream id");
    }

    @Override
    public int getFileCount()
    {
        // Requires children to be set; it counts every result item, folders, notes and links
        // included.
        return children.size();
    }

	@Override
	public Observable<Boolean> getSyncEnabled() {
		return busyFlag;
	}


	@Override
	public Observable<Boolean> observeRenameEnabled() {
		return busyFlag;
	}

	@Override
	public Observable<Boolean> getAddFolderEnabled() {
		return busyFlag;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public boolean isShareable() {
		return false;
	}

    @Override
    public String getCreatorFirstName() {
        return null;
    }


    @Override
    public String getCreatorLastName() {
        return null;
    }


    @Override
	public boolean canShareAnonymously()
	{
		return false;
	}


    @Override
	public String getItemType() {
		return "folder"; 
	}

    @Override
    public boolean canDescribe() {
        return false;
    }

	private SFItemInfo info;
	protected String searchTerm;
	protected AccountModel context;	
	/**
	 * Fixed to "search_results" and used as both id and parent id.
	 */
	private String resultId;
	private String searchTitle;
	private String localizedTitle;

}
