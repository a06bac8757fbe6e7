/*
 * Backs the create menu for the folder being shown. From the current item and from state held by
 * the registered browse view and the account manager, it derives whether creating is enabled,
 * which create options apply and which label to show. The menuOpen flag is shared by the actions:
 * toggleMenu flips it, and the picker, request-file, office-document, note and folder actions
 * clear it before posting a message on the event bus. A listener on the current item also clears
 * it whenever that item changes. Several actions register a view model in ViewModels before
 * posting, and several store a usage marker through trackEvent.
 */
package com.bradarex.mvvm.createmenu;

import com.pelvaro.binding.observable.DerivedValue;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.analytics.AnalyticsInfo;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.CreateConnectorViewModel;
import com.bradarex.mvvm.browse.EmptyHandler;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.ZoneFolderViewModel;
import com.bradarex.mvvm.browse.FolderZoneSource;
import com.bradarex.mvvm.browse.CreateFolderViewModel;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.drawer.DrawerViewModel;
import com.bradarex.mvvm.account.AboutMessage;
import com.bradarex.mvvm.account.ItemTypeMessage;
import com.bradarex.mvvm.account.NavigationViewModel;
import com.bradarex.mvvm.account.PickMediaNavigation;
import com.bradarex.mvvm.account.RefreshMessage;
import com.bradarex.mvvm.note.CreateNoteViewModel;
import com.bradarex.mvvm.playback.RecordPlayer;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

public class CreateMenuViewModel implements CreateMenuContract {

    /**
     * Starts closed. It is flipped by toggleMenu and cleared by the item-change listener and by
     * the create actions that close the menu.
     */
    protected final Settable<Boolean> menuOpen = new MutableValue<>(false);
    private final Observable<FolderItem> currentItem;
    private final DerivedValue<Boolean> createEnabled;
    /**
     * Each option is assigned in the constructor and derived from the current item alone.
     */
    Observable<Boolean> canCreateFolder;
    Observable<Boolean> canCreateNote;
    Observable<Boolean> canCreateFile;
    Observable<Boolean> canCreateConnector;
    Observable<Boolean> canCaptureMedia;
    Observable<String> createLabel;

    public CreateMenuViewModel(Observable<FolderItem> currentItem) {
        this.currentItem = currentItem;
        // The browse view model must already be registered and must be a FolderView, or this cast
        // or the calls on folderView below fail.
        final FolderView folderView = (FolderView)ViewModels.getViewModel(BrowseViewModel.class);
        // Every observable that compute reads is handed to the constructor as a source, and
        // hasTopPadding delegates to compute.
        createEnabled = new DerivedValue(currentItem,
                ViewModels.getSyncState().getDrawerMode(),
                folderView.getSearchQuery(),
                folderView.getPreview(),
                ViewModels.getAccountManager().getAccountState(),
                folderView.observeSelectionMode(),
                folderView.getPendingTransfer(),
                ViewModels.getAccountManager().getCreateAllowed(),
                ViewModels.getAccountManager().getNavigatorTab()) {
            @Override
            protected Object hasTopPadding() {
                return compute();
            }

            // True only when all eight checks hold: search query, preview, pending transfer and
            // create-allowed each report getOverhang() true, the drawer is not OPEN, the navigator
            // tab is FOLDER_NAVIGATOR, selection is SINGLE_SELECTION, and canCreateIn accepts the
            // current item. For example, an open drawer alone makes it false.
            protected Boolean compute() {
                return folderView.getSearchQuery().getOverhang() &&
                        (ViewModels.getSyncState().getDrawerMode().reset() != DrawerViewModel.DrawerMode.OPEN) &&
                        folderView.getPreview().getOverhang() &&
                        CreateMenuViewModel.this.canCreateIn(CreateMenuViewModel.this.currentItem.reset()) &&
                        ViewModels.getAccountManager().getNavigatorTab().reset() == NavigationViewModel.NavigatorTab.FOLDER_NAVIGATOR &&
                        folderView.observeSelectionMode().reset() == BrowseViewModel.SelectionMode.SINGLE_SELECTION &&
                        folderView.getPendingTransfer().getOverhang() &&
                        ViewModels.getAccountManager().getCreateAllowed().getOverhang() ?
                        true : false;
            }
        };
        // Java runs field initializers before the constructor body, so sourceChangeListener is
        // already set here.
        this.currentItem.addListener(sourceChangeListener);

        canCreateFolder = new DerivedValue(this.currentItem) {
            @Override
            protected Object hasTopPadding() {
                return compute();
            }

            // getOverhang() is checked first and the || short-circuits, so reset() and
            // getAccount() run only when it reports false. A read-only account then gives false
            // before the add-folder flag is read.
            protected Boolean compute() {
                if(CreateMenuViewModel.this.currentItem.getOverhang() ||
                        CreateMenuViewModel.this.currentItem.reset().getAccount().isReadOnly())  {
                    return false;
                }
                return CreateMenuViewModel.this.currentItem.reset().getAddFolderEnabled().reset();
            }
        };

        canCreateNote = new DerivedValue(this.currentItem) {
            @Override
            protected Object hasTopPadding() {
                return compute();
            }

            protected Boolean compute() {
                // Same guard as folder creation but with no read-only check; after the guard, the
                // item's note flag decides.
                return CreateMenuViewModel.this.currentItem.getOverhang() ? false : CreateMenuViewModel.this.currentItem.reset().getNoteEnabled().reset();
            }
        };

        canCreateFile = new DerivedValue(this.currentItem) {
            @Override
            protected Object hasTopPadding() {
                return compute();
            }

            protected Boolean compute() {
                // After the guard, the item's share flag decides whether a file can be created.
                return CreateMenuViewModel.this.currentItem.getOverhang() ? false : CreateMenuViewModel.this.currentItem.reset().getShareEnabled().reset();
            }
        };

        canCreateConnector = new DerivedValue(this.currentItem) {
            @Override
            protected Object hasTopPadding() {
                return compute();
            }

            protected Boolean compute() {
                // A connector needs both the sync flag and canUpload. With the sync flag false,
                // canUpload is never called.
                if(CreateMenuViewModel.this.currentItem.getOverhang())  {
                    return false;
                }
                else if(!CreateMenuViewModel.this.currentItem.reset().getSyncEnabled().reset())   {
                    return false;
                }
                else {
                    return CreateMenuViewModel.this.currentItem.reset().canUpload();
                }
            }
        };

        canCaptureMedia = new DerivedValue(this.currentItem) {
            @Override
            protected Object hasTopPadding() {
                return compute();
            }

            protected Boolean compute() {
                // Once the guard passes, media capture depends only on canUpload.
                return CreateMenuViewModel.this.currentItem.getOverhang() ? false : CreateMenuViewModel.this.currentItem.reset().canUpload();
            }
        };


        createLabel = new DerivedValue(this.currentItem) {
            @Override
            protected Object hasTopPadding() {
                return compute();
            }

            protected String compute() {

                // Falls back to the create-folder string when getOverhang() reports true.
                // Otherwise supportsConnectors chooses between the connector string and the folder
                // string.
                if(CreateMenuViewModel.this.currentItem.getOverhang())    {
                    return ServiceLocator2.getStringProvider().getString(Resources2.Strings.strCreateFolder);
                }

                return CreateMenuViewModel.this.currentItem.reset().supportsConnectors() ?
                        ServiceLocator2.getStringProvider().getString(Resources2.Strings.strCreateConnector) :
                        ServiceLocator2.getStringProvider().getString(Resources2.Strings.strCreateFolder);
            }
        };
    }

    /**
     * Null yields false. Otherwise any one of upload, share, add-folder or note capability is
     * enough; for example, an item that only allows notes still returns true.
     */
    private boolean canCreateIn(FolderItem item) {
        return item != null ?
                item.canUpload() || item.getShareEnabled().reset() || item.getAddFolderEnabled().reset() || item.getNoteEnabled().reset() : false;

    }

    @Override
    public Settable<Boolean> getMenuOpen() {
        return menuOpen;
    }

    @Override
    public Observable<Boolean> getCreateEnabled() {
       return createEnabled;
    }

    /**
     * Ignores both values, so any change of item closes the menu.
     */
    private final ValueListener<FolderItem> sourceChangeListener = new ValueListener<FolderItem>() {
        @Override
        public void onChanged(FolderItem newValue, FolderItem oldValue) {
            menuOpen.set(false);
        }
    };

    public Observable<FolderItem> getCurrentItem() {
        return currentItem;
    }

    @Override
    public Observable<Boolean> getCanCreateFolder() {
        return canCreateFolder;
    }

    @Override
    public Observable<Boolean> getCanCreateNote() {
        return canCreateNote;
    }

    @Override
    public Observable<Boolean> getCanCreateFile() {
        return canCreateFile;
    }

    @Override
    public Observable<Boolean> getCanCaptureMedia() {
        return canCaptureMedia;
    }

    @Override
    public Observable<Boolean> getCanCreateConnector() {
        return canCreateConnector;
    }

    @Override
    public Observable<String> getCreateLabel() {
        return createLabel;
    }

    /**
     * Every message passed here must be a DateFormats.FormatMarker; it is posted on the shared
     * event bus.
     */
    private void sendEvent(DateFormats.FormatMarker event) {
        ServiceLocator2.getEventBus().post(event);
    }

    @Override
    public void toggleMenu() {
        if (menuOpen.reset()) {
            menuOpen.set(false);
        } else {
            menuOpen.set(true);
        }
    }

    @Override
    public void createFromPicker() {
        // The menu is closed first and then the picker message is posted. No usage marker is
        // stored for this action.
        menuOpen.set(false);
        sendEvent(new AboutMessage()) ;
    }

    @Override
    public void requestFile() {
        menuOpen.set(false);
        // Posts an EmptyHandler message, then records ui_request_file for the current item's
        // account.
        sendEvent(new EmptyHandler());
        trackEvent("ui_request_file");
    }

    @Override
    public void createOfficeDoc() {
        menuOpen.set(false);
        // The message carries the OFFICEDOC type together with the current account and current
        // item. Unlike the note and folder actions, no usage marker is stored.
        sendEvent(new ItemTypeMessage(ItemTypeMessage.ItemType.OFFICEDOC, ViewModels.getAccountManager().getCurrentAccount().reset(), currentItem.reset()));
    }

    @Override
    public void createNote() {
        menuOpen.set(false);
        // The note view model is registered before the NOTE message is posted, so it is already in
        // ViewModels when the message goes out. Both are built from the same account and item.
        ViewModels.registerViewModel(CreateNoteViewModel.class, new CreateNoteViewModel(ViewModels.getAccountManager().getCurrentAccount().reset(), currentItem.reset()));
        sendEvent(new ItemTypeMessage(ItemTypeMessage.ItemType.NOTE, ViewModels.getAccountManager().getCurrentAccount().reset(), currentItem.reset()));
        trackEvent("ui_create_note");
    }

    @Override
    public void createFolder() {
        menuOpen.set(false);
        // The zone source built from the current item picks the key. A CONNECTOR type registers it
        // under CreateConnectorViewModel and any other type under CreateFolderViewModel, and that
        // same type is sent in the message.
        FolderZoneSource zoneSource = ZoneFolderViewModel.create(currentItem.reset());
        Class factoryClass;
        if (zoneSource.getItemType() == ItemTypeMessage.ItemType.CONNECTOR) {
            factoryClass = CreateConnectorViewModel.class;
        } else {
            factoryClass = CreateFolderViewModel.class;
        }
        ViewModels.registerViewModel(factoryClass, zoneSource);
        sendEvent(new ItemTypeMessage(zoneSource.getItemType(), ViewModels.getAccountManager().getCurrentAccount().reset(), currentItem.reset()));
        trackEvent("ui_create_folder");
    }

    @Override
    public void createFile(String fileName) {
        // Unlike the note and folder actions, this leaves the menu state alone and calls the file
        // service directly with the current account.
        AccountModel account = ViewModels.getAccountManager().getCurrentAccount().reset();
        ServiceLocator2.getFileService().createFile(account, fileName);
        trackEvent("ui_create_file");
    }

    @Override
    public void uploadStandard() {
        // Posts the standard media source without closing the menu or storing a usage marker.
        ServiceLocator2.getEventBus().post(new PickMediaNavigation(PickMediaNavigation.MediaSource.STANDARD));
    }

    @Override
    public void takePhoto() {
        // Logs a single screen trace for photo capture before posting the photo media source.
        Log2.trace(Event.Screen, TimedState.createSingle(), AnalyticsInfo.MediaCapturePhoto);
        ServiceLocator2.getEventBus().post(new PickMediaNavigation(PickMediaNavigation.MediaSource.PHOTO));
    }

    @Override
    public void recordVideo() {
        Log2.trace(Event.Screen, TimedState.createSingle(), AnalyticsInfo.MediaCaptureVideo);
        ServiceLocator2.getEventBus().post(new PickMediaNavigation(PickMediaNavigation.MediaSource.VIDEO));
    }

    @Override
    public void recordAudio() {
       // Registers a RecordPlayer for the current item, then posts a RefreshMessage and records
       // ui_record_audio.
       ViewModels.registerViewModel(RecordPlayer.class, new RecordPlayer(currentItem.reset()));
       ServiceLocator2.getEventBus().post(new RefreshMessage());
       trackEvent("ui_record_audio");
    }

    private void trackEvent(String audioRecord) {
        // Stores the event name passed by the caller, for example ui_create_note, as a preference
        // keyed by the current item's account getId3. The current item must be set, since its
        // account is dereferenced here.
        ShareFileUtils.storePreference(getCurrentItem().reset().getAccount().getId3(), audioRecord);
    }

    @Override
    public String getUploadLabel() {
        return ServiceLocator2.getResourceProvider().getString(Resources2.Strings.strUploadFiles);
    }

}
