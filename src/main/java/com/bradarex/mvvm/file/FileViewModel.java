/*
 * Wraps one SFFile for the UI, turning its item info, its parent's info, capabilities, connection
 * state and account settings into observable flags that decide whether the file can be opened,
 * edited, synced, checked out or shared. Most flags are DerivedValue objects built in the
 * constructor on top of each other: canOpen feeds canOpenExternally, canOpenInApp and canEdit, and
 * canEdit feeds hasOpenOption. getOpenOptions builds the open choices from those flags once and
 * caches them, and both canEdit and open() read that cached set. Five Settable fields hold sync
 * state and are handed out through the SyncItem getters, with a listener on syncEnabled asking the
 * sync service to sync or unsync the file. Thumbnail loading and downloads for editing report
 * through callbacks and post messages.
 */
package com.bradarex.mvvm.file;

import android.graphics.Bitmap;
import android.webkit.MimeTypeMap;

import com.pelvaro.common.async.callback.DelegatingCallback;
import com.pelvaro.common.async.callback.CancellableResultCallback;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.DerivedValue;
import com.pelvaro.binding.observable.LazyValue;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.binding.observable.ValueListener;
import com.pelvaro.sharefile.api.models.SFCapabilityName;
import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFFileLock;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFItemInfo;
import com.bradarex.common.FileUtils;
import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.AppState;
import com.bradarex.mobile.shared.util.FileNameUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.account.FileDetailMessage;
import com.bradarex.mvvm.account.FileFlagMessage;
import com.bradarex.mvvm.account.SettingsMessage;
import com.bradarex.mvvm.account2.ProgressState;
import com.bradarex.mvvm.actions.ActionItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.checkout.CheckoutContract;
import com.bradarex.mvvm.checkout.EmailCheckout;
import com.bradarex.mvvm.checkout.SharedCheckout;
import com.bradarex.mvvm.checkout.UserCheckout;
import com.bradarex.mvvm.item.SharefileItemViewModel;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.player.VideoPlayerViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.viewmodel2.StandAloneAccountViewModel;
import com.bradarex.resources.Resources2;

import java.util.Date;

public class FileViewModel extends SharefileItemViewModel implements FileViewContract {

    /**
     * Returned by getSupportedDataType.
     */
    private static String typeName = "File";

    private final SFFile file;

    /**
     * Filled on the first getOpenOptions call and returned unchanged afterwards, so options
     * reflect the flags as they were at that first call.
     */
    private FileOpenOptions cachedOpenOptions = null;

    /**
     * Handed out by isSyncPaused; canOpen and canViewThumbnail list it as a source, and offline it
     * alone decides canOpen.
     */
    public Settable<Boolean> isCached = new MutableValue<Boolean>(false);

    /**
     * Handed out by isSyncConflicted.
     */
    public Settable<Boolean> isSyncing = new MutableValue<Boolean>(false);

    /**
     * Handed out by isMarkedForSync; syncObserver is attached in the constructor so every change
     * reaches the sync service.
     */
    public Settable<Boolean> syncEnabled = new MutableValue<Boolean>(false);

    /**
     * Handed out by getSyncLabel; starts as null.
     */
    public Settable<String> statusText = new MutableValue<String>(null);

    /**
     * Handed out by isSyncRequired; while false, syncObserver makes no sync service calls at all.
     */
    public Settable<Boolean> autoSyncEnabled = new MutableValue<Boolean>(true);

    public final LazyValue<CheckoutContract> lockState;

    /**
     * Exposed through getCanCheckInOut and listed against the connection state.
     */
    public final DerivedValue<Boolean> canCheckInOut = new DerivedValue<Boolean>(ViewModels.getConnectionState().observeState()) {

        @Override
        protected Boolean hasTopPadding() {
            // Needs a connection, a parent whose id is not "box" (case ignored), download rights,
            // upload rights on the parent, and a locking capability; since && binds tighter than
            // ||, the last part reads (CheckIn and CheckOut) or HardLock or SoftLock, so HardLock
            // alone is enough.
            return ViewModels.getConnectionState().observeState().reset() && !"box".equalsIgnoreCase(item.getParent().getId()) && isDownloadable() && canUpload() && (hasCapability(SFCapabilityName.CheckIn) && hasCapability(SFCapabilityName.CheckOut) || hasCapability(SFCapabilityName.HardLock) || hasCapability(SFCapabilityName.SoftLock));
        }
    };

    public final DerivedValue<Boolean> canOpen;

    public final DerivedValue<Boolean> canOpenExternally;

    public final DerivedValue<Boolean> canOpenInApp;

    public final DerivedValue<Boolean> canViewThumbnail;

    public final DerivedValue<Boolean> canEdit;

    public final DerivedValue<Boolean> hasOpenOption;

    public final DerivedValue<Boolean> canSync;

    public final DerivedValue<Boolean> canSendLink = new DerivedValue<Boolean>(ViewModels.getConnectionState().observeState()) {

        @Override
        protected Boolean hasTopPadding() {
            return ViewModels.getConnectionState().observeState().reset() && canSendItem();
        }
    };

    public FileViewModel(AccountModel account, final SFFile file) {
        // The super constructor runs before the field initializers of this class, so the
        // DerivedValue and Settable fields above do not exist yet during it.
        super(account, file);

        // Kept separately because the lock, hash, name and type getters need the SFFile type
        // rather than the generic item.
        this.file = file;

        // add file to the list of items that can be markedsynced
        syncEnabled.addListener(syncObserver);

        // Read once here and shared by canOpenExternally and canSync as both a source and an
        // input.
        final Observable<Boolean> offlineCache = account.observeOfflineCache();
        canOpen = new DerivedValue<Boolean>(ViewModels.getConnectionState().observeState(), isCached) {

            @Override
            protected Boolean hasTopPadding() {
                // Online, opening follows download rights; offline, it follows isCached, so a file
                // marked cached but lacking download rights still opens while offline.
                return ViewModels.getConnectionState().observeState().reset() ? isDownloadable() : isCached.reset();
            }
        };

        // Also exposed through canRename.
        canOpenExternally = new DerivedValue<Boolean>(canOpen, offlineCache) {

            @Override
            protected Boolean hasTopPadding() {

                // Also requires the account to allow external opening, the offline cache to be on, upload
                // rights on the parent, and the permission service to allow this file.
                return getAccount().isExternalEditingEnabled() && canOpen.reset() && offlineCache.reset() && canUpload() && ServiceLocator2.getPermissionService().isAllowed(FileViewModel.this);
            }
        };

        canOpenInApp = new DerivedValue<Boolean>(canOpen) {

            @Override
            protected Boolean hasTopPadding() {
                // Both canOpen and a name-based permission check for this account are needed.
                return canOpen.reset() && ServiceLocator2.getPermissionService().isAllowed(getAccount(), getFileName());
            }
        };

        canViewThumbnail = new DerivedValue<Boolean>(ViewModels.getConnectionState().observeState(), isCached) {

            @Override
            protected Boolean hasTopPadding() {
                // Computed from AppState's connection flag and the offline permission check;
                // isCached is a listed source but not read here.
                return AppState.getInstance().isConnected() && ServiceLocator2.getPermissionService().isAllowedOffline(FileViewModel.this);
            }
        };

        /** Check if we can edit the file. **/
        canEdit = new DerivedValue<Boolean>(canOpen) {

            @Override
            protected Boolean hasTopPadding() {
                // Calling getOpenOptions here builds and caches the options on first use, which in
                // turn reads canOpenExternally, canOpenInApp and canViewThumbnail.
                FileOpenOptions options = getOpenOptions();
                // Editable when the file opens and at least one option exists; a null list counts
                // as none.
                return canOpen.reset() && options.getAllOptions() != null && options.getAllOptions().size() > 0;
            }
        };

        hasOpenOption = new DerivedValue<Boolean>(canEdit) {

            @Override
            protected Boolean hasTopPadding() {
                // Only canEdit is listed as a source, so changes to canOpenExternally alone are
                // not a listed trigger.
                return canEdit.reset() || canOpenExternally.reset();
            }
        };

        canSync = new DerivedValue<Boolean>(offlineCache, syncEnabled, ViewModels.getConnectionState().observeState()) {

            @Override
            protected Boolean hasTopPadding() {
                // Needs the offline cache and download rights, then either marked for sync or
                // online; for example offline with syncEnabled true gives true, offline with it
                // false gives false.
                return offlineCache.reset() && isDownloadable() && (syncEnabled.reset() || ViewModels.getConnectionState().observeState().reset());
            }
        };

        // Built lazily so the checkout object is made only when the lock state is first read.
        lockState = new LazyValue<CheckoutContract>() {

            @Override
            protected CheckoutContract load() {
                return createCheckout();
            }

            protected CheckoutContract createCheckout() {
                CheckoutContract checkout = null;
                // The checkout kind follows the provider: user-based for ShareFile, shared for
                // SharePoint, email-based for the business SharePoint and OneDrive types.
                switch (getProviderType()) {
                    case PROVIDER_TYPE_SF:
                        checkout = new UserCheckout(FileViewModel.this, file.getLockedBy());
                        break;
                    case PROVIDER_TYPE_SHAREPOINT:
                        checkout = new SharedCheckout(FileViewModel.this, file.getLockedBy());
                        break;
                    case PROVIDER_TYPE_SHAREPOINT_BUSINESS:
                    case PROVIDER_TYPE_ONEDRIVE_BUSINESS:
                        checkout = new EmailCheckout(FileViewModel.this, file.getLockedBy());
                        break;
                }
                // Any other provider type leaves this null, which canDeleteChildItems checks for.
                return checkout;
            }
        };
    }

    @Override
    public SFItemInfo getItemInfo() {
        // Falls back to the parent's info when the file carries none, so permission checks below
        // still have data.
        SFItemInfo info = file.getInfo();
        if (info == null) {
            info = getParentItemInfo();
        }
        return info;
    }

    @Override
    protected boolean canFavorite() {

        // Accounts of the stand-alone type never allow favorites.
        if (account instanceof StandAloneAccountViewModel) {

            return false;
        }

        return super.canFavorite();
    }

    @Override
    protected boolean canSendItem() {

        if (super.canSendItem()) {

            SFItemInfo info = getItemInfo();
            // A null canSend is treated as false.
            return info != null && info.getCanSend() != null && info.getCanSend();
        }
        return false;
    }

    @Override
    public boolean isDownloadable() {

        SFItemInfo info = getItemInfo();
        // Null info or a null canDownload both mean not downloadable.
        return (info != null && info.getCanDownload() != null && info.getCanDownload());

    }

    /**
     * Upload rights are read from the parent's info, not the file's.
     */
    private boolean canUpload() {

        /** We cannot upload if the parent is not uploadable **/
        SFItemInfo parentInfo = getParentItemInfo();
        // Null parent info or a null flag means no upload.
        return (parentInfo != null && parentInfo.getCanUpload() != null && parentInfo.getCanUpload());
    }

    /** check if the file can be downloaded. */
    @Override
    public boolean canDownload() {

        return isDownloadable();
    }

    @Override
    public Settable<Boolean> isMarkedForSync() {
        return syncEnabled;
    }

    @Override
    public Settable<Boolean> isSyncPaused() {
        return isCached;
    }

    @Override
    public Settable<Boolean> isSyncConflicted() {

        return isSyncing;
    }

    @Override
    public Settable<String> getSyncLabel() {
        return statusText;
    }

    @Override
    public Settable<Boolean> isSyncRequired() {
        return autoSyncEnabled;
    }

    @Override
    public Observable<CheckoutContract> getLockState() {
        return lockState;
    }

    @Override
    public Observable<Boolean> getCanCheckInOut() {
        return canCheckInOut;
    }

    /**
     * Non-null lockedBy is what marks the file as checked out.
     */
    @Override
    public boolean isHidden2() {

        // check if file is locked
        return file.getLockedBy() != null;
    }

    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public boolean canDownloadOffline() {
        // Needs canOpen's current value and offline support on the account.
        return getCanOpen().reset() && (this.getAccount().isOfflineEnabled());
    }

    @Override
    public Observable<Boolean> getCanOpen() {
        return canOpen;
    }

    @Override
    public Observable<Boolean> isSyncAvailable() {
        return canSync;
    }

    @Override
    public Observable<Boolean> getCanEdit() {
        return canEdit;
    }

    @Override
    public Observable<Boolean> observeAddEnabled() {
        return canSendLink;
    }


    @Override
    public String getMimeType() {

        // Android's MimeTypeMap returns null for extensions it does not know, so callers must
        // handle a null type.
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String ext = FileNameUtils.getExtension(file.getName());
        // The extension is lowercased first, so "Report.PDF" is looked up as "pdf".
        return mime.getMimeTypeFromExtension(ext.toLowerCase());
    }

    @Override
    public Observable<Boolean> canRename() {
        return canOpenExternally;
    }

    @Override
    public Observable<Boolean> getCanOpenInApp() {
        return canOpenInApp;
    }

    private Bitmap getCachedThumbnail() {
        // Keyed by the item URL string, the same key the offline branch of loadThumbnail stores
        // under.
        return ServiceLocator2.getThumbnailCache().get(getUrl().toString());
    }

    @Override
    public void loadThumbnail(final int size, final ResultCallback<Bitmap> callback) {

        // The cache is used only for size 600; other sizes always go to the loader or the
        // thumbnail service.
        if (getCachedThumbnail() != null && size == 600) {

            callback.onResult(getCachedThumbnail());
        } else {

            // Online the remote loader is used, and only if the provider reports a Thumbnails
            // capability.
            if (ViewModels.getConnectionState().observeState().reset()) {

                if (hasCapability(SFCapabilityName.Thumbnails)) {

                    ServiceLocator2.getThumbnailLoader().loadThumbnail(getUrl(), account, size, callback);
                } else {

                    Log2.debug("FileViewModel", "No thumbnails capability");
                }
            } else {

                // Offline, a thumbnail is produced only for cached files whose type the thumbnail
                // service supports.
                if (isCached.reset()) {

                    if (ServiceLocator2.getThumbnailService().isThumbnailSupported(this)) {

                        ServiceLocator2.getThumbnailService().fetchThumbnail(this, new ResultCallback<Bitmap>() {

                            @Override
                            public void onResult(Bitmap bitmap) {

                                // A fetched bitmap is cached under the URL before being passed on,
                                // so a later size-600 request is served from the cache.
                                if (bitmap != null) {

                                    ServiceLocator2.getThumbnailCache().put(getUrl().toString(), bitmap);
                                    callback.onResult(bitmap);
                                } else {

                                    // A null bitmap becomes an error with code 0.
                                    callback.onError(0, "Couldn't get thumbnail", new Exception("Couldn't get thumbnail"));
                                }
                            }
                        });
                    }
                }
            }
        }

    }

    @Override
    public void open(boolean forceExternal) {

        // Reuses the cached options, so the choice below follows the flags as they were when
        // options were first built.
        FileOpenOptions options = getOpenOptions();
        // Without an internal editor, or when forced, the first non-null option in the order
        // third, second, first is run without asking the user.
        if (forceExternal || !options.hasInternalEditor()) {
            if (options.getThirdOption() != null) {
                Log2.debug("FileViewModel", "Using View to open file");
                options.getThirdOption().execute();
            } else if (options.getSecondOption() != null) {

                Log2.debug("FileViewModel", "Using Internal editor to view file");
                options.getSecondOption().execute();
            } else if (options.getFirstOption() != null) {

                Log2.debug("FileViewModel", "Using Internal editor to open file");
                options.getFirstOption().execute();
            } else {

                // With no named option, an entry whose subtitle equals this app's package name
                // (case ignored) is run; the loop stops at the first match.
                if (options.getAllOptions() != null) {

                    // Fall back to an option handled by this app's own package.
                    boolean found = false;
                    for (ActionItem item : options.getAllOptions()) {

                        if (item.getSubtitle().equalsIgnoreCase(ServiceLocator2.getAppResources().getContext().getPackageName())) {

                            item.execute();
                            found = true;
                            break;
                        }
                    }

                    if (found) {

                        return;
                    }

                }

                // Reached when nothing could be run; a FileDetailMessage is posted instead.
                Log2.debug("FileViewModel", "No option option available to the user.");
                post(new FileDetailMessage(this));
            }

        } else {

            // With an internal editor and no force, the user is asked to choose through a
            // FileFlagMessage built from the options.
            Log2.debug("FileViewModel", "Can open the file with internal editor or external: prompt user");

            // Show file open dialog.
            post(new FileFlagMessage(options, true));
        }

    }

    /**
     * As a field initializer this runs before the constructor body, so it is non-null when the
     * constructor adds it to syncEnabled.
     */
    private ValueListener<Boolean> syncObserver = new ValueListener<Boolean>() {

        @Override
        public void onChanged(Boolean enabledNew, Boolean enabledOld) {

            // Enabling starts a sync only for files not already cached and only while
            // autoSyncEnabled is true, logging an AddToSync event first.
            if (enabledNew && !isCached.reset() && autoSyncEnabled.reset()) {

                Log2.trace(Event.AddToSync, TimedState.createSingle(), AnalyticsLabel.File);
                ServiceLocator2.getSyncService().syncItem(FileViewModel.this);
            } else {

                // Disabling unsyncs only while autoSyncEnabled is true; enabling a file that is
                // already cached does nothing.
                if (enabledNew == false && autoSyncEnabled.reset()) {

                    ServiceLocator2.getSyncService().unsyncItem(FileViewModel.this);
                }
            }
        }
    };


    @Override
    public FileOpenOptions getOpenOptions() {

        if (cachedOpenOptions != null) {
            return cachedOpenOptions;
        }

        // Each setter call is guarded by a flag read now; options whose flag is false stay unset.
        FileOpenOptionsImpl options = new FileOpenOptionsImpl();
        // The editor option and the list of external apps are added only when external opening is
        // allowed.
        if (canOpenExternally.reset()) {
            options.setPrimaryAction(createInternalEditorOption());
            options.setExternalApps(ServiceLocator2.getOpenOptionsService().getExternalApps(this));
        }
        if (canOpenInApp.reset()) {
            options.setSecondaryAction(createExternalOption());
        }
        if (canViewThumbnail.reset()) {
            options.setViewerAction((new EditLinkAction(this, false)));
        }
        // Set last on purpose: with offline enabled on the account, the offline option replaces
        // any editor option set above as the primary action.
        if (account.isOfflineEnabled()) {

            options.setPrimaryAction(ServiceLocator2.getOfflineService().createOfflineOption(this));
        }

        cachedOpenOptions = options;
        return options;
    }

    @Override
    public void downloadForEditing(int downloadMethod, final ResultCallback<TempFileForEditing> callback) {

        // A cancelable progress state is posted before the download starts so the user can stop
        // it.
        final ProgressState progressState = new ProgressState(false, ServiceLocator2.getAppResources().getMessage(AppResources.MessageKey.GETTING_LATEST_FILE));
        progressState.cancelable.set(true);
        post(new SettingsMessage(progressState));

        // The wrapper is given the progress state's cancelled flag, linking the cancel control to
        // this download.
        ServiceLocator2.getDownloadService().downloadFile(this, downloadMethod, new CancellableResultCallback<TempFileForEditing>(callback, progressState.cancelled) {

            @Override
            public void onResult(TempFileForEditing temp) {

                // Progress is hidden before the result is handed on through the wrapper.
                progressState.visible.set(false);

                super.onResult(temp);
            }

            @Override
            public void onError(int errorCode, String message, Exception exception) {

                progressState.visible.set(false);

                // Failures are shown as a "cannot open" error built from the exception, then the
                // preview is cleared.
                post(new ErrorInfo(ServiceLocator2.getAppResources().getString(Resources2.Strings.strFileNotDownloadedCantOpen), exception));

                // Hide progress
                hideProgress();
            }

            @Override
            public void onCancel() {

                // Cancel resets the bar to indeterminate, hides it and clears the preview.
                progressState.indeterminate.set(true);
                progressState.visible.set(false);

                // Hide progress
                hideProgress();
            }

            @Override
            public void onProgress(int current, int total, String message) {

                // A total of zero or less leaves progress and max unchanged, so max is never set
                // to 0.
                if (total > 0) {
                    progressState.progress.set(current);
                    progressState.max.set(total);
                }
                // A null message keeps the previous text.
                if (message != null) {
                    progressState.message.set(message);
                }
            }

        });
    }

    private void hideProgress() {

        // The browse view model is looked up and cast to FolderView; clearing its preview removes
        // the file shown while downloading.
        FolderView fileViewModel = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
        fileViewModel.getPreview().set(null);
    }

    @Override
    public boolean supportsOffline() {
        return true;
    }

    @Override
    public String getFileName() {
        return file.getFileName();
    }

    @Override
    public SFFileLock getLockInfo() {
        return file.getFileLockInfo();
    }

    @Override
    public String getLockExpiry() {

        SFFileLock lockInfo = getLockInfo();

        if (lockInfo == null) {
            return null;
        }

        long now = new Date().getTime();
        // Subtracts (1440 minus the lock's expiration minutes) from now; for example 60 minutes
        // gives now minus 1380 minutes, 23 hours earlier, formatted with dateTimeFormat.
        Date expiryDate = new Date(now - ((60 * 24 - lockInfo.getExpirationTimeInMinutes()) * 60 * 1000));
        return dateTimeFormat.format(expiryDate);
    }

    @Override
    public String getHash() {

        return file.getHash();
    }

    @Override
    public long getFileSize() {

        // A null size from the item is reported as 0.
        return item.getFileSizeBytes() == null ? 0 : item.getFileSizeBytes();
    }

    @Override
    protected String getSupportedDataType() {
        return typeName;
    }

    protected FileOpenOption createInternalEditorOption() {

        // Media files get a VideoPlayerViewModel; others get an EditFileAction created with true.
        return FileUtils.isMediaMimeType(getFileName()) ? new VideoPlayerViewModel(this) : new EditFileAction(this, true);
    }

    protected FileOpenOption createExternalOption() {

        // Media files get a VideoPlayerViewModel; others a ViewFileAction given
        // canOpenExternally's current value.
        return FileUtils.isMediaMimeType(getFileName()) ? new VideoPlayerViewModel(this) : new ViewFileAction(this, canOpenExternally.reset());
    }


    @Override
    public int getSortIndex() {

        // The value is a color looked up from the display name, which getFileIndex hands out as
        // the file's icon resource.
        return ServiceLocator2.getAppResources().getColorFor(getDisplayName());
    }

    @Override
    public void loadItem(String itemSetId, final ResultCallback<SFItem> callback) {

        // The name is taken before loading starts, so the thumbnail service tracks the item under
        // the name it had before the reload.
        final String itemName = getDisplayName();
        super.loadItem(itemSetId, new DelegatingCallback<SFItem>(callback) {

            @Override
            public void onResult(SFItem data) {

                // On success the item is registered with the thumbnail service before the caller
                // receives the data.
                ServiceLocator2.getThumbnailService().trackItem(FileViewModel.this, itemName);
                callback.onResult(data);
            }
        });
    }

    @Override
    protected boolean canDeleteChildItems() {


        // Reads the file's own info, not getItemInfo, so a file without info uses the parent class
        // rule instead of parent info.
        SFItemInfo info = file.getInfo();

        boolean canDelete = false;
        if (info == null) {

            canDelete = super.canDeleteChildItems();
        } else {

            // A null flag means the file cannot be deleted.
            canDelete = info.getCanDeleteCurrentItem() != null && info.getCanDeleteCurrentItem();
        }

        // A locked file can only be deleted while its checkout flag is set; without a checkout
        // object for its provider type there is no such flag.
        if (canDelete && isHidden2() && (lockState.reset() == null || !lockState.reset().getCheckoutFlag().reset())) {

            return false;
        }

        return canDelete;
    }

    @Override
    public String getItemType() {
        return "file";
    }

    @Override
    public boolean isShareable() {
        // Sharing needs a connection and the DirectAnonymousSharingSend capability.
        return ViewModels.getConnectionState().observeState().reset() && hasCapability(SFCapabilityName.DirectAnonymousSharingSend);
    }

    @Override
    public boolean canApprove() {
        // Approval needs the workflow capability, approval enabled on the account, and a
        // connection.
        return hasCapability(SFCapabilityName.DocumentApprovalWorkflow) && account.isApprovalEnabled() && ViewModels.getConnectionState().observeState().reset();
    }

    @Override
    public boolean canManagePermissions() {

        // Permission management follows the parent's info; null info or a null flag means no.
        SFItemInfo info = getParentItemInfo();
        return info != null && info.getCanManagePermissions() != null && info.getCanManagePermissions();
    }

    @Override
    public String getObjectType() {
        // Returns the model's type string unchanged.
        return file.get__type();
    }

}
