package com.bradarex.mvvm.item;

import com.pelvaro.common.async.callback.DelegatingCallback;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFCapability;
import com.pelvaro.sharefile.api.models.SFCapabilityName;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFItemInfo;
import com.pelvaro.sharefile.api.models.SFMetadata;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;

/**
 * Common surface shared by item view models. SharefileItemViewModel implements it for items that
 * come from the API.
 */
public interface ItemViewModel extends DateFormats, ItemModel {

    boolean isShareable();

    /** Same as {@link #isShareable()}. */
    default boolean canShare() {
        return isShareable();
    }

    boolean canShareAnonymously();

    URI getUrl();

    default URI getUri() {
        return getUrl();
    }

    String getId2();

    default String getId() {
        return getId2();
    }

    String getItemType();

    String getDisplayName();

    /** Same as {@link #getDisplayName()}. */
    default String getName() {
        return getDisplayName();
    }

    /** Same as {@link #getDisplayName()}. */
    default String getItemName() {
        return getDisplayName();
    }

    /** Same as {@link #getItemType()}. */
    default String getType() {
        return getItemType();
    }

    String getStreamId();

    String getParentId();

    /**
     * In SharefileItemViewModel a missing size is reported as 0, so zero can also mean unknown.
     */
    long getFileSizeBytes();

    /** Same as {@link #getFileSizeBytes()}. */
    default long getSize() {
        return getFileSizeBytes();
    }

    Observable<Boolean> observeFavorite();

    /** Same as {@link #observeFavorite()}. */
    default Observable<Boolean> isFavorite() {
        return observeFavorite();
    }

    /** Same as {@link #observeFavorite()}. */
    default Observable<Boolean> getStarred() {
        return observeFavorite();
    }

    Observable<Boolean> observeSendEnabled();

    /** Same as {@link #observeSendEnabled()}. */
    default Observable<Boolean> getSendEnabled() {
        return observeSendEnabled();
    }

    /** Same as {@link #observeSendEnabled()}. */
    default Observable<Boolean> getShareEnabled() {
        return observeSendEnabled();
    }

    AsyncValidator<String> getDescriptionMetadata();

    /** Same as {@link #getDescriptionMetadata()}: the editable description. */
    default AsyncValidator<String> getDescriptionValidator() {
        return getDescriptionMetadata();
    }

    /** The resource id of the item's icon (implementations return an icon or section icon). */
    int getSortIndex();

    /** Same as {@link #getSortIndex()}. */
    default int getIconResource() {
        return getSortIndex();
    }

    /** Same as {@link #getSortIndex()}. */
    default int getIconId() {
        return getSortIndex();
    }

    SFCapability getCapability(SFCapabilityName capability);

    /**
     * Raw callback type; what the result holds depends on the implementation.
     */
    void refresh(ResultCallback callback);

    void rename(String newName, ResultCallback<SFItem> callback);

    /** Info of the API item behind this view model; local items have none. */
    default SFItemInfo getItemInfo() {
        return null;
    }

    /** Download rights; implementations read them from the item's info. */
    default boolean canDownload() {
        return false;
    }

    /** Same as {@link #canDownload()}. */
    default boolean isDownloadable() {
        return canDownload();
    }

    /** Whether the item's details (Properties) can be shown; search results say no. */
    default boolean isLocked() {
        return true;
    }

    /** Same as {@link #canDescribe()}. */
    default boolean getDescriptionEnabled() {
        return canDescribe();
    }

    /** Same as {@link #getAccount()}: the account the item was loaded from. */
    default AccountModel getSource() {
        return getAccount();
    }

    /** Same as {@link #getItemRoot()}. */
    default String getRootId() {
        return getItemRoot();
    }

    /** Same as {@link #getSortIndex()}: the icon resource. */
    default int getIndicator() {
        return getSortIndex();
    }

    /** Same as {@link #toggleFavorite(ResultCallback)}: the file menu's favorite entry. */
    default void setState(ResultCallback<SFODataObject> callback) {
        toggleFavorite(callback);
    }

    /** Same as {@link #observeCopyEnabled()}: the file menu offers copy by it. */
    default Observable<Boolean> isShared() {
        return observeCopyEnabled();
    }

    /** {@link #canManagePermissions()} as an observable value. */
    default Observable<Boolean> getPermissionsObservable() {
        return new ConstantValue<>(canManagePermissions());
    }

    /** Device network state, as LinkedItem reports it. */
    default boolean isConnected() {
        return ViewModels.getConnectionState().observeConnected().get();
    }

    /** Refreshes with no one waiting on the result. */
    default void refresh() {
        refresh(new DelegatingCallback() {});
    }

    /** The API item behind this view model; local items have none. */
    default SFItem getItem() {
        return null;
    }

    /** Deletes the item through the API service. */
    default void delete(ResultCallback callback) {
        ServiceLocator2.getApiService().deleteItem(this, callback);
    }

    void toggleFavorite(ResultCallback<SFODataObject> callback);

    void updateDetails(ResultCallback<SFItem> callback);

    boolean isSelectable();

    Observable<Boolean> observeAddEnabled();

    Observable<Boolean> observeCopyEnabled();

    Observable<Boolean> observeMoveEnabled();

    Observable<Boolean> observeDeleteEnabled();

    Observable<Boolean> observeRenameEnabled();

    /** Same as {@link #observeCopyEnabled()}: the selection toolbar offers copy by it. */
    default Observable<Boolean> observeLoading() {
        return observeCopyEnabled();
    }

    /** Same as {@link #observeRenameEnabled()}. */
    default Observable<Boolean> getRenameEnabled() {
        return observeRenameEnabled();
    }

    boolean isEditable();

    boolean canDescribe();

    void share();

    String getDescription();

    /** Same as {@link #getDescription()}. */
    default String getDetails() {
        return getDescription();
    }

    Date getCreationDate();

    ProviderType getProviderType();

    AccountModel getAccount();

    /** Same as {@link #getAccount()}. */
    default AccountModel getSession() {
        return getAccount();
    }

    /** Same as {@link #getAccount()}. */
    default AccountModel getContext() {
        return getAccount();
    }

    /** A folder is an item that is a {@link FolderItem}. */
    default boolean isFolder() {
        return this instanceof FolderItem;
    }

    /** Same as {@link #observeSendEnabled()}, gated on favorites: the selection toolbar offers Add to favorites by it. */
    default Observable<Boolean> observeIsFolder() {
        return observeSendEnabled();
    }

    /** Same as {@link #isFolder()}. */
    default boolean isDirectory() {
        return isFolder();
    }

    /** The folder holding the item, where a selection of several items is rooted. */
    default ItemViewModel getRoot() {
        return getParentModel();
    }

    /** A file is an item with a file view contract. */
    default boolean isFile() {
        return this instanceof com.bradarex.mvvm.file.FileViewContract;
    }

    ArrayList<SFMetadata> getMetadata2();

    /** Same as {@link #getMetadata2()}. */
    default ArrayList<SFMetadata> getMetadata() {
        return getMetadata2();
    }

    FolderItem getParentModel();

    /** Same as {@link #getParentModel()}. */
    default FolderItem getParent() {
        return getParentModel();
    }

    /** Same as {@link #getId2()}. */
    default String getItemId() {
        return getId2();
    }

    /** Same as {@link #getId2()}: the id at the root of the item's API path. */
    default String getItemRoot() {
        return getId2();
    }

    /** Pinned items sort ahead of the others; none is unless it says so. */
    default boolean isPinned() {
        return false;
    }

    String getPath();

    /** Same as {@link #getPath()}. */
    default String getLocationPath() {
        return getPath();
    }

    boolean isHidden();

    boolean canManagePermissions();

    Date getProgenyEditDate();

    /** The last edit of the item or anything inside it. */
    default Date getModifiedDate() {
        return getProgenyEditDate();
    }

    String getCreatorFirstName();

    String getCreatorLastName();

    boolean isPrivateZone();

    /**
     * In SharefileItemViewModel this parent is used for parent id lookup and refresh events, and
     * it may be null.
     */
    void setParent(FolderItem parentModel);

    /** Same as {@link #setParent(FolderItem)}. */
    default void setParentModel(FolderItem parentModel) {
        setParent(parentModel);
    }

    /** Same as {@link #setParent(FolderItem)}. */
    default void setParentFolder(FolderItem parentModel) {
        setParent(parentModel);
    }
}
