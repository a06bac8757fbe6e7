/*
 * Base for the file, folder, link and note hit types: it wraps one SFSearchResult and the owning
 * AccountModel and answers item queries from that data. Name, parent id, path, id, dates, creator
 * names and stream id are read straight from the search data, with fallbacks for a missing name or
 * size. Capabilities default to the shared falseFlag or false, and mutation methods are empty.
 * Parent handling and favoriting throw, so callers must treat hits as read-only.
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
import com.pelvaro.sharefile.api.models.SFMetadata;
import com.pelvaro.sharefile.api.models.SFSearchResult;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;

public abstract class SearchResultItem implements SearchItem {
	final protected SFSearchResult searchItemData;
	final protected AccountModel context;
	/**
	 * One constant false observable per item, handed out by the disabled capabilities here and in
	 * subclasses.
	 */
	final public ConstantValue<Boolean> falseFlag = new ConstantValue<>(false);

	public SearchResultItem(AccountModel context, SFSearchResult searchItemData) {
		this.searchItemData = searchItemData;
		this.context = context;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public URI getUrl() {
        URI uri = null;
        // When reset() on the connection status yields true, the URL is rebuilt from the account
        // URI plus the item id; otherwise the URL stored in the search data is used.
        if (ViewModels.getConnectionState().getStatus().reset())
        {
            try {
                uri = ServiceLocator2.getUriBuilder().forAccount(this.context)
                        .appendPath(getItemId());
            } catch (URISyntaxException e) {
                // A malformed URI is only printed, leaving the returned URL null.
                e.printStackTrace();
            }
        }
        else {
            uri = searchItemData.geturl();
        }
        return uri;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ProviderType getProviderType() {
		return ProviderType.fromUri(getUri());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getFileSizeBytes() {
        // A missing size in the search data counts as 0 bytes rather than failing on unboxing.
        return searchItemData.getSize() == null ? 0 : searchItemData.getSize();
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDisplayName() {
		// Falls back from the display name to the file name and then to the literal "null name",
		// so the result is never null; FileSearchResult depends on this for its extension and icon
		// lookups.
		String name = searchItemData.getDisplayName();
        if ( name == null ) {
            name = searchItemData.getFileName();
        }
        if ( name == null ) {
            name = "null name";
        }
        return name;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return searchItemData.getDetails();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void share() {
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
	public ArrayList<SFMetadata> getMetadata2() {
		return null;
	}

    @Override
	public Observable<Boolean> observeAddEnabled() {
		return falseFlag;
	}

    @Override
	public void rename(String itemId, ResultCallback<SFItem> callback) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isHidden2() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isOpenable() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateDetails(ResultCallback<SFItem> callback) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unused")
	public void setParent(FolderItem parent) {
		// Search hits have no parent model; setting or reading one always throws, so callers
		// needing the parent must use getParentId.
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
		// The parent id comes from the search data even though no parent model exists.
		return searchItemData.getParentID();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPath()
	{
		// The parent semantic path is what file and folder titles display when it is present.
		return searchItemData.getParentSemanticPath();
	}

    @Override
    public String getId2()
    {
        return searchItemData.getItemID();
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AsyncValidator<String> getDescriptionMetadata() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void toggleFavorite(ResultCallback callback) {
		// Throws, while observeFavorite reports the constant false flag; callers should check that
		// before offering a favorite action.
		throw new RuntimeException("Search items can't be favorited"); 		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canDescribe()
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SFCapability getCapability(SFCapabilityName name) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Observable<Boolean> observeFavorite() {
		return falseFlag;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void refresh(ResultCallback callback) {
	}

    
	/**
	 * Backs getChecked; each item starts unchecked.
	 */
	protected Settable<Boolean> hiddenFlag = new MutableValue<>(false);

	@Override
	public Settable<Boolean> getChecked()
	{
		return hiddenFlag;
	}

    @Override
	public Observable<Boolean> getSelectable()
	{
		return falseFlag;
	}

	@Override
	public boolean isPinned()
	{
		return false;
	}

	@Override
	public boolean canManagePermissions()
	{
		return false;
	}

	@Override
	public Date getCreationDate() {
		return searchItemData.getCreationDate();
	}

    @Override
    public String getStreamId() {
        return searchItemData.getStreamID();
    }

	@Override
	public Observable<Boolean> observeCopyEnabled() {
		return falseFlag;
	}

	@Override
	public Observable<Boolean> observeRenameEnabled() {
		return falseFlag;
	}

	@Override
	public Observable<Boolean> observeMoveEnabled() {
		return falseFlag;
	}

	@Override
	public Date getProgenyEditDate()
	{
		return null;
	}

	@Override
	public Observable<Boolean> observeSendEnabled() {
		return falseFlag;
	}

    @Override
    public AccountModel getAccount() {
            return context;
    }

    @Override
    public String getCreatorFirstName() {
        return searchItemData.getCreatorFirstName();
    }

    @Override
    public String getCreatorLastName() {
        return searchItemData.getCreatorLastName();
    }

    @Override
    public boolean canShareAnonymously() {
        return false;
    }

    @Override
    public boolean isPrivateZone() {
        return false;
    }
}
