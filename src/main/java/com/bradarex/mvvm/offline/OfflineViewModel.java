/*
 * Drives the make-available-offline choice for a list of items. Three derived values read the
 * connection state, meaning whether the device is connected and whether it is Wi-Fi only. The two
 * labels also read the current account's lockout observable, which getWifiState returns. From
 * these it decides whether the action is enabled, which action label to show and which
 * confirmation text to show. makeOffline marks every item for sync and records a chosen root item
 * as an action and a recent item. It then refreshes the browse view, posts a close message and
 * stores a preference for the account.
 */
package com.bradarex.mvvm.offline;

import com.pelvaro.binding.observable.DerivedValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.CloseMessage;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sync.SyncItem;
import com.bradarex.resources.Resources2;

import java.util.List;

public class OfflineViewModel implements OfflineContract {
    private final List<? extends ItemViewModel> items;
    /**
     * Enabled only while connected and not Wi-Fi only. For example, being connected with
     * Wi-Fi-only true gives false, and being disconnected always gives false.
     */
    private DerivedValue<Boolean> makeOfflineEnabled = new DerivedValue<Boolean>(new Observable[]{
                ViewModels.getConnectionState().isConnected(),
                ViewModels.getConnectionState().isWifiOnly()
            }) {
        @Override
        protected Boolean hasTopPadding() {
            return computeCanMakeOffline();
        }

        protected Boolean computeCanMakeOffline() {
            return (ViewModels.getConnectionState().isConnected().reset() &&
                    !ViewModels.getConnectionState().isWifiOnly().reset());
        }
    };

    /**
     * Shows the download label when connected and either Wi-Fi-only or the getWifiState value is
     * true. In every other case, including any disconnected state, it shows the add-to-queue
     * label. getWifiState is called while the field is being initialized, so an account must
     * already be in the holder when this object is constructed.
     */
    private final DerivedValue<String> actionLabel = new DerivedValue<String>(new Observable[]{
            getWifiState(),
            ViewModels.getConnectionState().isConnected(),
            ViewModels.getConnectionState().isWifiOnly()
    }) {
        @Override
        protected String hasTopPadding() {
            return computeActionText();
        }

        protected String computeActionText() {
            if (ViewModels.getConnectionState().isConnected().reset() &&
                    (ViewModels.getConnectionState().isWifiOnly().reset() ||
                     getWifiState().reset())) {
                return ServiceLocator2.getAppResources().getString(Resources2.Strings.strMAODownload);
            } else {
                return ServiceLocator2.getAppResources().getString(Resources2.Strings.strMAOAddToQueue);
            }

        }
    };

    private final DerivedValue<String> confirmLabel = new DerivedValue<String>(new Observable[]{
            getWifiState(),
            ViewModels.getConnectionState().isConnected(),
            ViewModels.getConnectionState().isWifiOnly()
    }) {
        @Override
        protected String hasTopPadding() {
            return computeConfirmationText();
        }

        // The checks run in order, so earlier conditions win. With one file and no network, for
        // instance, the no-network text is shown and the item count is never examined.
        protected String computeConfirmationText() {
            if (!ViewModels.getConnectionState().isConnected().reset()) {
                return ServiceLocator2.getAppResources().getString(Resources2.Strings.strMAONoNetworkWillQueue);
            } else if (!ViewModels.getConnectionState().isWifiOnly().reset() &&
                       !getWifiState().reset()) {
                return ServiceLocator2.getAppResources().getString(Resources2.Strings.strMAONoWIFIWillQueue);
            } else if (items.size() == 1) {
                if (items.get(0) instanceof FileViewContract) {
                    return ServiceLocator2.getAppResources().getString(Resources2.Strings.strMAOFilesConfirmation);
                } else if (items.get(0) instanceof FolderItem) {
                    return ServiceLocator2.getAppResources().getString(Resources2.Strings.strMAOFolderConfirmation);
                } else {
                    return ServiceLocator2.getAppResources().getString(Resources2.Strings.strMAOItemConfirmation);
                }
            } else {
                return ServiceLocator2.getAppResources().getString(Resources2.Strings.strMAOItemsConfirmation);
            }
        }
    };

    private final DerivedValue<Boolean> dataSettingShown = new DerivedValue<Boolean>(new Observable[]{
            ViewModels.getConnectionState().isConnected(),
            ViewModels.getConnectionState().isWifiOnly()
    }) {
        @Override
        protected Boolean hasTopPadding() {
            // The setting only changes the outcome where the confirmation text reads it: connected, not on Wi-Fi.
            return ViewModels.getConnectionState().isConnected().reset() &&
                    !ViewModels.getConnectionState().isWifiOnly().reset();
        }
    };

    public OfflineViewModel(List<? extends ItemViewModel> items) {
        this.items = items;
    }

    @Override
    public void makeOffline() {
        makeAvailableOffline(items, true);
    }

    /**
     * Writes selected into every item's isMarkedForSync. Each element is cast to SyncItem, so any
     * other item type throws ClassCastException partway through the loop.
     */
    public static void makeAvailableOffline(List<? extends ItemViewModel> items, boolean selected) {
        FolderView folderView = (FolderView)ViewModels.getViewModel(BrowseViewModel.class);
        for (ItemViewModel itemViewModel : items) {
            ((SyncItem)itemViewModel).isMarkedForSync().set(selected);
        }
        // chooseRoot, called with null, returns the one item used for tracking, for recents and
        // for the account whose preference is stored.
        ItemViewModel item = ShareFileUtils.chooseRoot(items, null);
        ServiceLocator2.getTransferManager().trackAction(item, "makeAvailableOffline");
        RecentItems.getInstance().addItem(item);

        // The refresh runs after all the marks are set. The close message and the preference write
        // follow it, in that order.
        folderView.getPresenter().refresh();
        ServiceLocator2.getEventBus().post(new CloseMessage());
        ShareFileUtils.storePreference(item.getAccount().getId3(), "ui_make_available_offline");
    }

    @Override
    public void refresh() {
        FolderView folderView = (FolderView)ViewModels.getViewModel(BrowseViewModel.class);
        folderView.getPresenter().refresh();
    }

    @Override
    public Observable<Boolean> getCanMakeOffline() {
        return makeOfflineEnabled;
    }

    @Override
    public Settable<Boolean> getWifiState() {
        // Looks up the current account from the holder on every call. The lockout settable it
        // returns is what the labels treat as the Wi-Fi condition.
        return ViewModels.getAccountManager().getAccountHolder().getValue().observeLockout();
    }

    @Override
    public Observable<String> getConfirmationText() {
        return confirmLabel;
    }

    @Override
    public Observable<String> getActionText() {
        return actionLabel;
    }

    @Override
    public Observable<Boolean> showDataSetting() {
        return dataSettingShown;
    }
}
