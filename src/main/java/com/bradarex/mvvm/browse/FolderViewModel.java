/*
 * Wraps an SFFolder as a data-binding view model for browsing. It derives per-action enabled flags
 * from the folder's SFItemInfo rights, capability lookups and the app-wide connection state, and
 * builds the child listing lazily from the folder's own children. The loading flag also serves as
 * the sync mark: a listener on it asks the sync service to sync or unsync this folder when it
 * flips while visible is true. loadItem reloads the folder and builds a new view model that keeps
 * the current children. When this folder is current in the browse view, that view model is pushed
 * there, and location changes are reported.
 */
package com.bradarex.mvvm.browse;

import com.pelvaro.common.async.callback.DelegatingCallback;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.DerivedValue;
import com.pelvaro.binding.observable.LazyValue;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.binding.observable.ValueListener;
import com.pelvaro.sharefile.api.l.c_2;
import com.pelvaro.sharefile.api.models.SFCapability;
import com.pelvaro.sharefile.api.models.SFCapabilityName;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFItemInfo;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.SignOutMessage;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.sort.ItemGroup;
import com.bradarex.mvvm.item.ItemViewModelFactory;
import com.bradarex.mvvm.item.SharefileItemViewModel;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.viewmodel2.StandAloneAccountViewModel;
import com.bradarex.mvvm.ay.AccountModel;

/**
 * This is a Data Binding view model.
 */
public class FolderViewModel extends SharefileItemViewModel implements  FolderItem {
    /**
     * Matched in canFavorite against the Favorites capability's supported data types.
     */
    private static String FOLDER_TYPE_NAME = "Folder";
    /**
     * load() only delegates to createChildren(), so subclasses change what is loaded by overriding
     * that method.
     */
    public final LazyValue<ItemCollection> childrenState = new LazyValue<ItemCollection>() {
        @Override
        protected ItemCollection load() {
            return createChildren();
        }
    };
    /**
     * The same object that is passed to super as the item; getSfFolder() casts item back to
     * SFFolder.
     */
    protected final SFFolder folder;

    /**
     * Also returned by isMarkedForSync and isSyncPaused, read by enabled, and watched by
     * syncListener, so setting the sync mark triggers syncing.
     */
    protected Settable<Boolean> loading = new MutableValue<>(false);
    /**
     * Returned by isSyncConflicted.
     */
    protected Settable<Boolean> refreshing = new MutableValue<>(false);
    /**
     * Returned by getSyncLabel.
     */
    protected Settable<String> title = new MutableValue<>(null);
    /**
     * Returned by isSyncRequired; syncListener acts only while it is true.
     */
    protected Settable<Boolean> visible = new MutableValue<>(true);

    /**
     * Returned by isSyncAvailable; its rule is set in the constructor.
     */
    public final DerivedValue<Boolean> enabled;

    /**
     * Built over the connected state and true only when that state's reset() is true and
     * canAddFolderItem() allows adding.
     */
    private final DerivedValue<Boolean> canAddFolderEnabled = new DerivedValue<Boolean>(ViewModels.getConnectionState().getConnected()) {
        @Override
        protected Boolean hasTopPadding() {
            return ViewModels.getConnectionState().getConnected().reset() && canAddFolderItem();
        }
    };

    private final DerivedValue<Boolean> canSendEnabled;
    private final DerivedValue<Boolean> canShareEnabled;
    private final DerivedValue<Boolean> canNoteEnabled;
    private final DerivedValue<Boolean> canSyncEnabled;

    /**
     * Field initializers, including syncListener declared at the end of the class, run right after
     * super() and before this body, so the listener already exists when it is added to loading.
     */
    public FolderViewModel(AccountModel account, SFFolder item) {
        super(account, item);
        folder = item;

        final Observable<Boolean> enabledValue = account.observeOfflineCache();
        // True only when the account has offline files enabled and the folder is downloadable from the ShareFile
        // provider. It also needs either loading set or a connection, so a folder with loading set
        // stays enabled while offline.
        enabled = new DerivedValue<Boolean>(enabledValue, loading, ViewModels.getConnectionState().getConnected()) {
            @Override
            protected Boolean hasTopPadding() {
                return enabledValue.reset() && canDownloadSf() && (loading.reset() || ViewModels.getConnectionState().getConnected().reset());
            }
        };

        // From here on, each change of loading reaches syncListener, which starts or stops syncing
        // this folder.
        loading.addListener(syncListener);

        // Send is offered only while connected and while canSendItem() allows it, so a home folder
        // or a missing CanSend right keeps it off.
        canSendEnabled = new DerivedValue<Boolean>(ViewModels.getConnectionState().getConnected()) {
            @Override
            protected Boolean hasTopPadding() {
                return ViewModels.getConnectionState().getConnected().reset() && canSendItem();
            }
        };

        canShareEnabled = new DerivedValue<Boolean>(ViewModels.getConnectionState().getConnected()) {
            @Override
            protected Boolean hasTopPadding() {
                return ViewModels.getConnectionState().getConnected().reset() && canShareItem();
            }
        };

        canNoteEnabled = new DerivedValue<Boolean>(ViewModels.getConnectionState().getConnected()) {
            @Override
            protected Boolean hasTopPadding() {
                return ViewModels.getConnectionState().getConnected().reset() && canNoteItem();
            }
        };

        // Built with no dependencies; its value comes from canUpload() and the account's
        // isSyncSupported(), not from the connection state.
        canSyncEnabled = new DerivedValue<Boolean>() {
            @Override
            protected Boolean hasTopPadding() {
                return canUpload() && getAccount().isSyncSupported();
            }
        };
    }

    /**
     * Returns null when the folder carries no children list, leaving the listing unbuilt;
     * otherwise ItemGroup.Builder groups the folder's children for the account.
     */
    protected ItemCollection createChildren() {
        return folder.getChildren() == null ? null : new ItemGroup.Builder<>(account).buildFromFolder(folder);
    }


    @Override
    public SFItem getItem() { return getSfFolder(); }

    @Override
    public SFItemInfo getItemInfo() { return folder.getInfo(); }

    /**
     * Returns a new factory-built view model from copyViewModel() rather than a field-by-field
     * copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyViewModel();
    }

    /**
     * False whenever c_2.c accepts the folder id; otherwise it needs the ItemNote capability and
     * the upload right.
     */
    private boolean canNoteItem()
    {
        if(c_2.c(getId2())) {
            return false;
        }
        else {
            return hasCapability(SFCapabilityName.ItemNote) && canUpload();
        }
    }

    /**
     * Three ids compared without case are decided by account rights: "root" by canAddFolderToHome,
     * "c-cifs" by canAddNetworkConnector and "c-sp" by canAddSharePointConnector. Any other id
     * uses the folder's CanAddFolder, where a missing info or a null flag gives false. For
     * example, an id of "C-SP" is treated as the SharePoint connectors folder.
     */
    private boolean canAddFolderItem()
    {
        boolean res = false;

        if("root".equalsIgnoreCase(getId2()))
        {
            res = account.canAddFolderToHome();
        }
        else if("c-cifs".equalsIgnoreCase(getId2()))
        {
            res = account.canAddNetworkConnector();
        }
        else if("c-sp".equalsIgnoreCase(getId2())) {
            res = account.canAddSharePointConnector();
        }
        else {
            SFItemInfo info = folder.getInfo();
            if(info != null) {
                Boolean canAddFolder = info.getCanAddFolder();
                res = canAddFolder != null && canAddFolder;
            }
        }

        return res;
    }

    @Override
    protected boolean canSendItem() {
        // Each Boolean is null-checked before unboxing; a null CanSend means false. The base rights are
        // asked of super: canShare() itself asks canSendItem().
        return !isSyncRestricted() && super.canSendItem() && folder.getInfo() != null && folder.getInfo().getCanSend() != null && folder.getInfo().getCanSend();
    }

    /**
     * Download counts for the enabled flag only on a PROVIDER_TYPE_SF folder that is not the home
     * folder and whose CanDownload is true; a null CanDownload gives false.
     */
    protected boolean canDownloadSf() {
        return !isSyncRestricted() && getProviderType() == ProviderType.PROVIDER_TYPE_SF && folder.getInfo() != null && folder.getInfo().getCanDownload() != null && folder.getInfo().getCanDownload();
    }

    /**
     * Like canDownloadSf but without the provider check; info is null-checked first and a null
     * CanDownload counts as false.
     */
    @Override
    public boolean canDownload() {
        return folder.getInfo() != null && !isSyncRestricted() && (folder.getInfo().getCanDownload() == null ? false : folder.getInfo().getCanDownload());
    }

    /**
     * Any one of the four sharing capabilities makes the upload right decide. For example, with
     * only SharingRequest and CanUpload true the result is true, and with none of them it is false
     * whatever CanUpload says.
     */
    protected boolean canShareItem(){
        boolean canSharedFromAnonymous = hasCapability(SFCapabilityName.AnonymousSharingRequest) || hasCapability(SFCapabilityName.SharingRequest);
        boolean canShare = hasCapability(SFCapabilityName.AnonymousSharing) || hasCapability(SFCapabilityName.Sharing);
        return (canSharedFromAnonymous || canShare) ? canUpload() : false;
    }

    /**
     * Checks run in order and the first failure returns false: a stand-alone account, no Favorites
     * capability, and supported data types that are non-empty but lack "Folder". A missing item
     * info also fails. On PROVIDER_TYPE_SF a start folder fails, and so does a null
     * IsAStartFolder; on other providers an inaccessible parent fails.
     */
    @Override
    protected boolean canFavorite() {
        if(account instanceof StandAloneAccountViewModel) return false;


        SFCapability capability = getCapability(SFCapabilityName.Favorites);
        if(capability == null) return false;

        if(!(capability.getSupportedDataTypes().isEmpty() || capability.getSupportedDataTypes().contains(FOLDER_TYPE_NAME))) {
            return false;
        }

        SFItemInfo info = getItemInfo();
        if(info == null) return false;

        if (getProviderType().equals(ProviderType.PROVIDER_TYPE_SF)) {
            Boolean isAStartFolder = info.getIsAStartFolder();
            if(isAStartFolder == null || isAStartFolder) return false;
        } else {
            if(isInaccessibleProvider()) return false;
        }

        return true;
    }

    /**
     * Rename follows only the MetadataTagging capability, not the item's rights.
     */
    protected boolean canRename() {
        return hasCapability(SFCapabilityName.MetadataTagging);
    }

    @Override
    public Settable<ItemCollection> getChildrenState() {
        return childrenState;
    }


    /**
     * Determine if this Item (Container) is 'Personal' Home Folder
     */
    public boolean isCurrentFolderRoot() {
        // Compares without case against the account's home folder id; getId2() is dereferenced, so
        // it must be non-null here, unlike in isRootOrTop.
        return getId2().equalsIgnoreCase(account.getHomeFolderId());
    }

/**
 * Determine if this Item (Container) is the root or top folder
 */
    public boolean isRootOrTop() {
        // A null id gives false; "ROOT" and "Top" both match because the comparison ignores case.
        String id = getId2();
        return id != null && (id.equalsIgnoreCase("root") || id.equalsIgnoreCase("top"));
    }

    @Override
    public boolean isConnectorRoot()
    {
        // The id null-check guards the connector checks, which call item.getId() directly.
        return item != null && item.getId() != null && (isCifsConnector() || isSharePointConnector());
    }

    @Override
    public boolean isCifsConnector()
    {
        // Matches the raw item id "c-cifs" or the folder id "networkshareconnectors", without
        // case; item and getId2() must be non-null when called directly.
        return "c-cifs".equalsIgnoreCase(item.getId()) || getId2().equalsIgnoreCase("networkshareconnectors");
        }

    //check if this FolderViewModel is SharePoint Connector Root Folder
    public boolean isSharePointConnector()
    {
        String SHAREPOINT_CONNECTORS_ID = "c-sp";
        // Same pattern as isCifsConnector, for the raw id "c-sp" or the folder id
        // "sharepointconnectors".
        return SHAREPOINT_CONNECTORS_ID.equalsIgnoreCase(item.getId()) || getId2().equalsIgnoreCase("sharepointconnectors");
    }

    private boolean isInaccessibleProvider() {
        // A parent without an id is never treated as inaccessible; otherwise c_2.c decides.
        String id = getParentId();
        return id != null && c_2.c(id);
    }

    @Override
    public int getFileCount() {
        // A null count from the folder is reported as 0.
        return folder.getFileCount() == null ? 0 : folder.getFileCount();
    }

    /**
     * isMarkedForSync and isSyncPaused return the same loading value, so setting either one also
     * changes the other and fires syncListener.
     */
    @Override
    public Settable isMarkedForSync() {
        return loading;
    }
    @Override
    public Settable<Boolean> isSyncPaused() {
        return loading;
    }
    @Override
    public Settable isSyncConflicted() {
        return refreshing;
    }
    @Override
    public Settable<String> getSyncLabel() {
        return title;
    }
    @Override
    public Settable<Boolean> isSyncRequired() {
        return visible;
    }

    /**
     * The home folder is sync-restricted, which turns off send, download and share for it.
     */
    protected boolean isSyncRestricted() {
        return isCurrentFolderRoot();
    }

    /**
     * The home folder can never be shared; for other folders the base class decides.
     */
    @Override
    public boolean canShare() {
        if(isSyncRestricted()) return false;
        return super.canShare();
    }

    @Override
    public Observable<Boolean> getSendEnabled() {
        return canSendEnabled;
    }

    @Override
    public Observable<Boolean> isSyncAvailable() {
        return enabled;
    }

    @Override
    public Observable<Boolean> getAddFolderEnabled() {
        return canAddFolderEnabled;
    }

    @Override
    public Observable<Boolean> getShareEnabled() {
        return canShareEnabled;
    }

    @Override
    public Observable<Boolean> getNoteEnabled() {
        return canNoteEnabled;
    }

    @Override
    public Observable<Boolean> getSyncEnabled() {
        return canSyncEnabled;
    }

    @Override
    public boolean canUpload() {
        // Root and top folders, and a view model without an item, never take uploads.
        if (isRootOrTop() || item == null) //can't upload to 'root' folder
            return false;

        final SFItemInfo info = getItemInfo();

        // A missing info or a null CanUpload counts as false.
        return info != null && info.getCanUpload() != null && info.getCanUpload();
    }

    @Override
    public int getSortIndex() {
        // The sort index is the value of the resources' getItemIcon for this folder id.
        return ServiceLocator2.getResources().getItemIcon(getId2());
    }

    @Override
    public boolean isSelectable() {
        // Connector roots and the home folder are never selectable, whatever the base class says.
        if(isConnectorRoot()) return false;
        if(isCurrentFolderRoot()) return false;

        return super.isSelectable();
    }

    @Override
    protected boolean canDeleteChildItems() {
        SFItemInfo info = folder.getInfo();
        // Needs item info, a folder that is not a start folder, and a CanDeleteCurrentItem that is
        // true; null counts as false.
        return info != null && !isStartFolder() && info.getCanDeleteCurrentItem() != null && info.getCanDeleteCurrentItem();
    }

    private boolean isStartFolder() {
        SFItemInfo info = folder.getInfo();
        // Here a null IsAStartFolder means not a start folder, whereas canFavorite treats null as
        // a start folder.
        return info != null && info.getIsAStartFolder() != null && info.getIsAStartFolder();
    }

    @Override
    protected boolean canCopy() {
        // False whenever c_2.c accepts the folder id; otherwise the base class decides.
        if(c_2.c(getId2())) return false;

        return super.canCopy();
    }

    public FolderItem copyViewModel()
    {
        // The copy is built by the itemviewmodel2 factory from the same SFFolder and is given the
        // same parent model.
        FolderItem item = (FolderItem)(com.bradarex.mvvm.itemviewmodel2.ItemViewModelFactory.create(account, folder));
        item.setParent(getParentModel());
        // The children are handed to the copy only when this model's getOverhang() is false.
        if (!getChildrenState().getOverhang())
            item.getChildrenState().set(getChildrenState().reset());

        return item;
    }

    @Override
    public void loadItem(String id, final ResultCallback<SFItem> Callback) {
        // The URL is captured before the reload so the location tracker can compare the old and
        // new locations.
        final String oldUrl = getUrl().toString();

        super.loadItem(id, new DelegatingCallback<SFItem>(Callback) {
            @Override
            public void onSuccess(SFItem item) {
                // Keeps this view model's favorite state on the freshly loaded item by copying the
                // folder's favorite flag.
                if(observeFavorite().reset()) {
                    item.setFavorite(folder.getFavorite());
                }

                FolderItem vm = (FolderItem) ItemViewModelFactory.create(getAccount(), item);
                // The rebuilt view model starts with this folder's current listing instead of an
                // empty one.
                vm.getChildrenState().set(getChildrenState().reset());

                // Null when no browse view model is registered, and then nothing is pushed.
                FolderView folderView = (FolderView)ViewModels.getViewModel(BrowseViewModel.class);
                // Only when the browse view is showing this same folder id does the new view model
                // inherit that folder's parent and get pushed.
                if(folderView != null && getId2().equals(folderView.getCurrentFolder().reset().getId2()))
                {
                    vm.setParent(folderView.getCurrentFolder().reset().getParentModel());
                    folderView.pushItem(vm);
                }

                // A true result from updateLocation leads to a SignOutMessage on the event bus
                // before the caller is told of success.
                if(ServiceLocator2.getLocationTracker().updateLocation(account.getId3(), item.geturl().toString(), oldUrl, item.getName())) {
                    ServiceLocator2.getEventBus().post(new SignOutMessage());
                }

                Callback.onSuccess(item);
            }
        });
    }

    public SFFolder getSfFolder() { return (SFFolder)item; }

    public boolean isLocal() {
        return false;
    }

    @Override
    public String getItemType() {
        return "folder";
    }

    @Override
    public boolean canShareAnonymously() {
        if(isInaccessibleProvider()) return false;

        // Needs a live connection and the DirectAnonymousSharingSend capability; a folder with an
        // inaccessible parent is refused first.
        return ViewModels.getConnectionState().getConnected().reset() && hasCapability(SFCapabilityName.DirectAnonymousSharingSend);
    }

    @Override
    public boolean canScopedCopy() {
        return hasCapability(SFCapabilityName.ScopedCopy);
    }

    @Override
    public boolean canScopedMove() {
        return hasCapability(SFCapabilityName.ScopedMove);
    }

    @Override
    protected boolean hasCapability(SFCapabilityName name) {
        // For a proxy-served folder the capability is looked up by its redirection URI in the
        // capability service, where any non-null result counts; otherwise the base lookup is used.
        return isProxyProvider() ?
            ServiceLocator2.getCapabilityService().findCapability(folder.getRedirection().getUri().toString(), name) != null :
            super.hasCapability(name);
    }

    private boolean isProxyProvider() {
        // True only for a PROVIDER_TYPE_SF folder whose redirection URI exists and resolves to
        // PROVIDER_TYPE_PROXYSERVICE.
        return getProviderType() == ProviderType.PROVIDER_TYPE_SF && folder.getRedirection() != null &&
                folder.getRedirection().getUri() != null &&
                ProviderType.fromUri(folder.getRedirection().getUri()) == ProviderType.PROVIDER_TYPE_PROXYSERVICE;
    }

    /**
     * Both values are unboxed, so they must be non-null. For example, loading going from false to
     * true while visible is true logs AddToSync and syncs, going from true to false unsyncs, and
     * any change while visible is false does nothing.
     */
    final private ValueListener<Boolean> syncListener = new ValueListener<Boolean>() {
        @Override
        public void onChanged(Boolean newV, Boolean oldV) {
            if(!oldV && newV && visible.reset()){
                Log2.trace(Event.AddToSync, TimedState.createSingle(), AnalyticsLabel.Folder);
                ServiceLocator2.getSyncService().syncItem(FolderViewModel.this);
            } else if(oldV && !newV && visible.reset()) {
                ServiceLocator2.getSyncService().unsyncItem(FolderViewModel.this);
            }
        }
    };
}
