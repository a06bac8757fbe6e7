/*
 * Serves as the base view model for items backed by an API item, wrapping the SFItem and its
 * account and reading most data straight from that object. Action flags come from
 * capability-service lookups and from the rights in the parent folder's info. Copy, move, delete,
 * rename and send are DerivedValue observables built on the connection-state observable, each
 * ANDing its value with the matching check. Favorite state loads lazily from the item and is
 * changed by FavoriteToggleCallback once the item service succeeds. rename, updateDetails and
 * favorite toggling write server results back into the wrapped item and post NamedToggleEvent so
 * the parent folder view refreshes.
 */
package com.bradarex.mvvm.item;

import com.pelvaro.common.async.callback.DelegatingCallback;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.DerivedValue;
import com.pelvaro.binding.observable.InvalidValueException;
import com.pelvaro.binding.observable.LazyValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.ValidatingValue;
import com.pelvaro.sharefile.api.models.SFCapability;
import com.pelvaro.sharefile.api.models.SFCapabilityName;
import com.pelvaro.sharefile.api.models.SFFavorite;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFItemInfo;
import com.pelvaro.sharefile.api.models.SFMetadata;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.pelvaro.sharefile.api.models.SFZoneType;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.NamedToggleEvent;
import com.bradarex.mvvm.account.ViewButtonMessage;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.favorites.FavoritesViewModel;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.links.LinkedProvider;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sharing.ShareAccountHolder;
import com.bradarex.mvvm.links.SymbolicLinkItem;
import com.bradarex.resources.Resources2;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class SharefileItemViewModel implements ItemViewModel {
    protected final DerivedValue<Boolean> copyEnabled;
    protected final DerivedValue<Boolean> moveEnabled;
    protected final DerivedValue<Boolean> deleteEnabled;
    protected final DerivedValue<Boolean> renameEnabled;
    /**
     * Assigned only in the constructor, and returned as-is by getDescriptionMetadata.
     */
    private AsyncValidator<String> descriptionMetadata;
    protected final DerivedValue<Boolean> sendEnabled;
    protected final LazyValue<Boolean> favorite;
    /**
     * Changed in place by rename, updateDetails and the favorite callback, so anything else
     * holding the same SFItem sees those changes.
     */
    protected final SFItem item;
    protected final AccountModel account;
    /**
     * Stays null until setParent; getParentModel returns it without building a fallback.
     */
    protected FolderItem parentModel = null;

    protected SharefileItemViewModel(AccountModel account, SFItem item) {
        // Checked before any field is assigned, so a failed construction leaves no half-built
        // observables.
        if (item == null){
            throw new InvalidValueException("Item");
        }
        if (account == null) {
            throw new InvalidValueException("Account");
        }

        this.account = account;
        this.item = item;

        // The connection-state value is tested first; because of && short-circuiting, canCopy and
        // its capability lookup run only when that value is true.
        copyEnabled = new DerivedValue<Boolean>(ViewModels.getConnectionState().observeState()) {
            @Override
            protected Boolean hasTopPadding() {
                return ViewModels.getConnectionState().observeState().reset() && canCopy();
            }
        };

        moveEnabled = new DerivedValue<Boolean>(ViewModels.getConnectionState().observeState()) {
            @Override
            protected Boolean hasTopPadding() {
                return ViewModels.getConnectionState().observeState().reset() && canMove();
            }
        };

        deleteEnabled = new DerivedValue<Boolean>(ViewModels.getConnectionState().observeState()) {
            @Override
            protected Boolean hasTopPadding() {
                // Delete depends only on the parent folder's canDeleteChildItems right, not on a
                // capability of the item.
                return ViewModels.getConnectionState().observeState().reset() && canDeleteChildItems();
            }
        };

        renameEnabled = new DerivedValue<Boolean>(ViewModels.getConnectionState().observeState()) {
            @Override
            protected Boolean hasTopPadding() {
                return ViewModels.getConnectionState().observeState().reset() && canRename();
            }
        };

        descriptionMetadata = new ValidatingValue<String>(item.getDescription()) {
            @Override
            public boolean isValueValid(String newValue, AsyncValidator.ValidationCallback callback) {
                return validateDescription(newValue, callback);
            }

            public boolean validateDescription(String newValue, AsyncValidator.ValidationCallback callback) {
                //Check that description length is not greater than 4000 characters
                if (newValue != null && newValue.length() > 4000) {
                    callback.onError(ServiceLocator2.getResources().getString(Resources2.Strings.strPlsReviseDetails));
                    return false;
                }
                return true;
            }
        };

        sendEnabled = new DerivedValue<Boolean>(ViewModels.getConnectionState().observeState()) {
            @Override
            protected Boolean hasTopPadding() {
                // Send also requires that the account id is not restricted, on top of the
                // favorites capability.
                return ViewModels.getConnectionState().observeState().reset() && canFavorite() && !ServiceLocator2.getRestrictions().isRestricted(getAccount().getId3());
            }
        };

        favorite = new LazyValue<Boolean>() {
            @Override
            protected Boolean load() {
                // True when the item carries a favorite record. It is read once, on first access;
                // later changes come from favorite.set in FavoriteToggleCallback.
                return favoriteExists();
            }

            protected Boolean favoriteExists() {
                return item.getFavorite() != null;
            }
        };
    }

    /**
     * canFavorite looks this string up in the favorites capability's supported data types; being
     * protected, a subclass can return its own type in place of the empty default.
     */
    protected String getSupportedDataType() { return ""; }

    protected boolean canFavorite() {
        SFCapability favoritesCapability = getCapability(SFCapabilityName.Favorites);
        // A missing favorites capability means the item cannot be favorited.
        return favoritesCapability != null ? favoritesCapability.getSupportedDataTypes().contains(getSupportedDataType()) : false;
    }

    public boolean canDownload() {
        //Retrieve canDownload flag from parent item
        SFItemInfo item = getParentItemInfo();
        // True only when the parent info exists and getCanDownload is Boolean.TRUE; a null flag
        // counts as false.
        return !(item == null || item.getCanDownload() == null || !item.getCanDownload());
    }

    protected boolean canDeleteChildItems() {
        //Retrieve canDeleteChildItems flag from parent item
        SFItemInfo item = getParentItemInfo();
        return !(item == null || item.getCanDeleteChildItems() == null || !item.getCanDeleteChildItems());
    }

    protected boolean canCopy() {
        return hasCapability(SFCapabilityName.Copy) && canDownload();
    }

    protected boolean canMove() {
        // Move needs all three: the Move capability plus download and delete-child rights on the
        // parent folder.
        return hasCapability(SFCapabilityName.Move) && canDownload() && canDeleteChildItems();
    }

    private boolean canRename() { return hasCapability(SFCapabilityName.ItemRename) && canDeleteChildItems(); }

    @Override
    public Observable<Boolean> observeMoveEnabled() {
        return moveEnabled;
    }

    @Override
    public Observable<Boolean> observeDeleteEnabled() {
        return deleteEnabled;
    }

    @Override
    public Observable<Boolean> observeRenameEnabled() {
        return renameEnabled;
    }

    /** Shareable when {@link #canShare()} allows it. */
    @Override
    public boolean isShareable() {
        // The interface's default canShare calls isShareable; this class overrides canShare too,
        // so the two do not call each other endlessly.
        return canShare();
    }

    /** Adding (to favorites) is gated like {@link #observeSendEnabled()}: on canFavorite. */
    @Override
    public Observable<Boolean> observeAddEnabled() {
        // Adding to favorites uses the same observable as send, so both follow canFavorite and the
        // restriction check.
        return sendEnabled;
    }

    @Override
    public Observable<Boolean> observeSendEnabled() {
        return sendEnabled;
    }

    @Override
    public void toggleFavorite(ResultCallback<SFODataObject> callback) {
        // The current favorite value picks the direction: true removes, false adds. The callback
        // records which one so it can update the state afterwards.
        if (observeFavorite().reset()){
            ServiceLocator2.getItemService().removeFavorite(this, new FavoriteToggleCallback(callback, false));
        }
        else{
            ServiceLocator2.getItemService().addFavorite(this, new FavoriteToggleCallback(callback, true));
        }
    }

    protected boolean hasCapability(SFCapabilityName capability) {
        // A capability counts as present when the service returns any non-null object for it.
        return (ServiceLocator2.getCapabilityService().getCapability(this, capability) != null);
    }

    @Override
    public SFCapability getCapability(SFCapabilityName capability) {
        return ServiceLocator2.getCapabilityService().getCapability(this, capability);
    }

    @Override
    public String getId2() {
        return item.getId();
    }

    @Override
    public Observable<Boolean> observeFavorite() {
        return favorite;
    }

    @Override
    public String getStreamId() {
        return item.getStreamID();
    }

    @Override
    public String getDescription() {
        return item.getDescription();
    }

    @Override
    public String getDisplayName() {
        if (item.getName() == null) {
            if (item.getFileName() == null) {
                Log2.error("ItemViewModel", "Item doesn't have name", new Exception("Item doesn't have name"));
            }
        }
        // The name is preferred and the file name is the fallback. When both are null, an error is
        // logged and null is returned.
        return item.getName() == null ? item.getFileName() : item.getName();
    }

    @Override
    public AccountModel getAccount() {
        return account;
    }

    @Override
    public void share() {
        List<ItemViewModel> items = Collections.<ItemViewModel>singletonList(this);
        // Sharing is started by posting an event carrying a sharing account built for a one-item
        // list.
        ServiceLocator2.getEventBus().post(new ShareAccountHolder(ServiceLocator2.getSharingService().createAccount(items)));
    }

    public boolean canShare() {
        // Need at least one of the share or send capabilities
        boolean canShare = canSendItem();

        if (!canShare) {
            return false;
        }

        // The parent folder must allow sending
        SFItemInfo info = getParentItemInfo();
        canShare = info != null;
        if (!canShare) {
            return false;
        }

        return info.getCanSend() != null && info.getCanSend();
    }

    protected boolean canSendItem() {
        boolean canShare = false;

        // Without share or send rights on the account, the capability service is not consulted and
        // the result is false.
        if (account.hasShareRights() || account.hasSendRights()) {
            // Has the specific internal or external capability
            boolean canSend = hasCapability(SFCapabilityName.SharingSend) || hasCapability(SFCapabilityName.AnonymousSharingSend);
            boolean canShareItem = hasCapability(SFCapabilityName.AnonymousSharing) || hasCapability(SFCapabilityName.Sharing);

            // Need at least one of the send or share capabilities
            canShare = canSend || canShareItem;
        }

        return canShare;
    }

    protected SFItemInfo getParentItemInfo() {
        SFItem parentItem = item.getParent();
        // Only a parent of type SFFolder supplies info. Any other parent, or none, gives null,
        // which turns every parent-derived right false.
        return parentItem == null ? null : parentItem instanceof SFFolder ? ((SFFolder) parentItem).getInfo() : null;
    }

    @Override
    public AsyncValidator<String> getDescriptionMetadata() {
        return descriptionMetadata;
    }

    @Override
    public Observable<Boolean> observeCopyEnabled() {
        return copyEnabled;
    }

    @Override
    public URI getUrl() {
        return item.geturl();
    }

    @Override
    public Date getCreationDate() {
        return item.getCreationDate();
    }

    @Override
    public long getFileSizeBytes() {
        // A missing size is reported as 0 bytes.
        return item.getFileSizeBytes() == null ? 0 : item.getFileSizeBytes();
    }

    @Override
    public ArrayList<SFMetadata> getMetadata2() {
        return item.getMetadata();
    }

    @Override
    public ProviderType getProviderType() {
        return ProviderType.fromUri(item.geturl());
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean isSelectable(){
        return true;
    }

    @Override
    public boolean canDescribe() {
        return hasCapability(SFCapabilityName.ItemDescription);
    }

    /**
     * Forwards the result first. Then it clears the whole folder cache and posts a refresh keyed by
     * the parent's URI, or by the link URI when the parent is a LinkedProvider. With no parent the
     * event key is null.
     */
    @Override
    public void refresh(ResultCallback callback) {
        ServiceLocator2.getItemService().loadItemInfo(this, new DelegatingCallback(callback) {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                ServiceLocator2.getFolderCache().clear();
                URI uri = null;
                if(parentModel != null) {
                    uri = (parentModel instanceof LinkedProvider) ? ((LinkedProvider) parentModel).getLinkUri() : parentModel.getUrl();
                }
                ServiceLocator2.getEventBus().post(new NamedToggleEvent(uri != null ? uri.toString() : null, true));
            }
        });
    }

    protected void post(DateFormats.FormatMarker formatMarker) {
        ServiceLocator2.getEventBus().post(formatMarker);
    }


    @Override
    public void updateDetails(ResultCallback<SFItem> callback) {
        ServiceLocator2.getItemService().loadItemInfo(this, new DelegatingCallback<SFItem>(callback) {
            @Override
            public void onSuccess(SFItem newItem) {
                // Only the description is copied from the loaded item; the caller's callback then
                // gets the whole new item.
                item.setDescription((newItem.getDescription()));
                callback.onSuccess(newItem);
                if (getParentModel() != null) {
                    ServiceLocator2.getEventBus().post(new NamedToggleEvent(getParentModel().getUrl().toString()));
                }
            }});
    }

    @Override
    public void rename(String newName, ResultCallback<SFItem> callback) {
        ServiceLocator2.getItemService().renameItem(this, newName, new DelegatingCallback<SFItem>(callback) {
            @Override
            public void onSuccess(SFItem newItem) {
                // The new name goes into both name and fileName, so getDisplayName shows it
                // whichever field it reads. Stream id, URL and parent are replaced as well, taken
                // from the renamed item.
                item.setName(newItem.getName());
                item.setFileName(newItem.getName());
                item.setStreamID(newItem.getStreamID());
                item.seturl(newItem.geturl());
                item.setParent(newItem.getParent());

                // Tracking and the recent-items update happen before the caller's callback.
                ServiceLocator2.getTransferManager().trackAction(SharefileItemViewModel.this, "rename");
                RecentItems.getInstance().addItem(SharefileItemViewModel.this);

                callback.onSuccess(newItem);
            }});
    }

    @Override
    public String getPath() {
        return item.getPath();
    }

    @Override
    public void setParent(FolderItem parentModel) {
        this.parentModel = parentModel;
    }

    @Override
    public FolderItem getParentModel() {
        return parentModel;
    }

    @Override
    public String getParentId() {
        String parentId = null;

        FolderItem parentViewModel = getParentModel();

        // The favorites view is not the item's real folder, so under it the API item's own parent
        // id is used instead.
        if ((parentViewModel instanceof FavoritesViewModel) && (item.getParent() != null)) {
            parentId = item.getParent().getId();
        }
        else if (parentViewModel != null) {

            if (parentViewModel instanceof SymbolicLinkItem) {
                SymbolicLinkItem item = (SymbolicLinkItem) parentViewModel;
                // For a symbolic-link parent, the id is derived from its link URI rather than
                // taken from getId2.
                parentId = com.pelvaro.sharefile.api.l.c_2.a(item.getLinkUri().toString());
            } else {
                parentId = parentViewModel.getId2();
            }
        }
        else if ((item != null) && (item.getParent() != null)) {

            SFItem parentItem = item.getParent();

            if (parentItem instanceof SFSymbolicLink) {
                SFSymbolicLink symbolicLink = (SFSymbolicLink) parentItem;
                parentId = com.pelvaro.sharefile.api.l.c_2.a(symbolicLink.getLink());
            } else {
                parentId = parentItem.getId();
            }
        }
        else {
            // With neither a parent view model nor an API parent, the failure is logged and null
            // is returned.
            Log2.errorWithThrowable("ItemViewModel", new Exception("Failed to determine parent for item"));
        }
        return parentId;
    }

    @Override
    public boolean isHidden() {
        return item.getIsHidden() != null && item.getIsHidden();
    }

    @Override
    public boolean canManagePermissions() {
        // getItemInfo here returns the parent folder's info, so this right is read from the
        // parent, not the item itself.
        return (getItemInfo() != null && getItemInfo().getCanManagePermissions() != null && getItemInfo().getCanManagePermissions());
    }

    public SFItemInfo getItemInfo() {
         return getParentItemInfo();
    }

    @Override
    public Date getProgenyEditDate() {
        return item.getProgenyEditDate();
    }

    @Override
    public String getCreatorFirstName() {
            return item.getCreatorFirstName();
    }

    @Override
    public String getCreatorLastName() {
            return item.getCreatorLastName();
    }

    @Override
    public boolean isPrivateZone() {
        // A missing zone or zone type counts as not private.
        return item.getZone() != null
                && item.getZone().getZoneType() != null
                && item.getZone().getZoneType().a(SFZoneType.PrivateZeroKnowledge);
    }

    /**
     * Loads the item with the given id through the item service and hands it to the callback.
     */
    public void loadItem(String itemId, ResultCallback<SFItem> callback) {
        ServiceLocator2.getItemService().getItem(account, itemId, callback);
    }

    public SFItem getItem() {
        return item;
    }

    @Override
    public boolean canShareAnonymously() {
        return false;
    }

    /**
     * Applies a confirmed favorite change to local state before passing the result on. Messages
     * and the state change go out first and super.onSuccess runs last, so the caller sees the
     * updated favorite value. Tracking, recent items and the preference store run only when
     * adding.
     */
    private class FavoriteToggleCallback extends DelegatingCallback {
        private final boolean adding;

        public FavoriteToggleCallback(ResultCallback callback, boolean adding) {
            super(callback);
            this.adding = adding;
        }

        @Override
        public void onSuccess(Object result) {
            String toastMsg = ServiceLocator2.getResources().getString( adding ?
                    Resources2.Strings.strAddFavoriteSuccess : Resources2.Strings.strRemoveFavoriteSuccess, item.getName());

            if (adding) {
                ServiceLocator2.getTransferManager().trackAction(SharefileItemViewModel.this, "favorite");
                RecentItems.getInstance().addItem(SharefileItemViewModel.this);

                ShareFileUtils.storePreference(account.getId3(), "ui_favorite");
            }

            // When adding, the result is cast to SFFavorite and stored on the item; removing
            // clears it. Then the observable is set to match.
            item.setFavorite(adding ? (SFFavorite) result : null);
            favorite.set(adding);

            //Refresh parent folder
            if (getParentModel() != null) {
                ServiceLocator2.getEventBus().post(new NamedToggleEvent(getParentModel().getUrl().toString()));
            }

            ServiceLocator2.getEventBus().post(new ViewButtonMessage(null, toastMsg, -1));
            super.onSuccess(result);
        }

        @Override
        public void onError(int what, String message, Exception e) {
            String toastMsg = ServiceLocator2.getResources().getString( adding ?
                    Resources2.Strings.strAddFavoriteFail : Resources2.Strings.strRemoveFavoriteFail);

            // On failure only a message is posted; the item and the favorite observable keep their
            // previous state.
            ServiceLocator2.getEventBus().post(new ViewButtonMessage(null, toastMsg, -1));
            super.onError(what, message, e);
        }
    }
}
