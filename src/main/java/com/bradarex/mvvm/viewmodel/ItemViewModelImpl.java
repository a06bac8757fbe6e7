/*
 * Backs an item details screen. It reads name, size and a formatted date from the wrapped item,
 * derives whether sharing and editing are enabled, and passes access-control loading, item refresh
 * and removal on to shared services. Sharing depends on the global connection state combined with
 * whether the item is a connected, non-root folder. Editing is possible only for a sync item whose
 * sync is paused and not in conflict.
 */
package com.bradarex.mvvm.viewmodel;

import com.pelvaro.common.async.callback.DelegatingCallback;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.DerivedValue;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFAccessControl;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.CloseMessage;
import com.bradarex.mvvm.account.NamedToggleEvent;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.contacts.ContactsModel;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sync.SyncItem;

public class ItemViewModelImpl implements ItemDetailsPresenter {

    private final com.bradarex.mvvm.item.ItemViewModel item;

    /**
     * Only the connection state is listed as a dependency; hasTopPadding also calls isReachable,
     * which reads the item.
     */
    private final DerivedValue<Boolean> canShareEnabled = new DerivedValue<Boolean>(ViewModels.getConnectionState().get()) {

        @Override
        protected Boolean hasTopPadding() {
            return ViewModels.getConnectionState().get().get() && isReachable();
        }

    };
    private final SyncItem folderItem;

    private final Observable<Boolean> canEditItem;

    public ItemViewModelImpl(com.bradarex.mvvm.item.ItemViewModel item) {
        this.item = item;
        if (this.item instanceof SyncItem) {
            folderItem = (SyncItem) this.item;
            // Editable only while sync is paused and not conflicted: paused and conflicted gives
            // false, paused and not conflicted gives true. Items that are not sync items get a
            // constant false instead.
            canEditItem = new DerivedValue<Boolean>(folderItem.isSyncPaused(), folderItem.isSyncConflicted()) {

                @Override
                protected Boolean hasTopPadding() {
                    return folderItem.isSyncPaused().get() && !folderItem.isSyncConflicted().get();
                }
            };
        } else {
            folderItem = null;
            canEditItem = new MutableValue<Boolean>(false);
        }

        // A new ContactsModel is registered under ContactsModel.class each time this constructor
        // runs.
        ViewModels.registerViewModel(ContactsModel.class, new ContactsModel());
    }

    private boolean isReachable() {
        // Only a FolderItem that is not the root can be reachable, and then only while connected;
        // any other item counts as unreachable.
        if (item instanceof FolderItem) {
            if (((FolderItem) item).isRootFolder()) {
                return false;
            } else {
                return item.isConnected();
            }
        }
        return false;
    }

    /**
     * Unmarking sync applies only to sync items, but the close message is posted and true is
     * returned in every case.
     */
    public boolean removeFromDevice() {
        if (folderItem != null) {
            folderItem.isMarkedForSync().set(false);
        }
        ServiceLocator2.getEventBus().post(new CloseMessage());
        return true;
    }

    public String getName() {
        return item.getItemName();
    }

    public long getSize() {
        return item.getSize();
    }

    public String getFormattedDate() {
        // dateTimeFormat is reached through the DateFormats interface; a missing modified date
        // gives null rather than an empty string.
        return item.getModifiedDate() == null ? null : dateTimeFormat.format(item.getModifiedDate());
    }

    @Override
    public com.bradarex.mvvm.item.ItemViewModel getItem() {
        return item;
    }

    public Observable<Boolean> getCanShare() {
        return canShareEnabled;
    }

    public Observable<Boolean> getCanEdit() {
        return canEditItem;
    }

    public boolean isFolder() {
        return item.isDirectory();
    }

    public void loadAccessControls(ResultCallback<SFODataFeed<SFAccessControl>> callback) {
        ServiceLocator2.getApiService().getAccessControls(item, callback);
    }

    /**
     * Refreshes the item passed in, which need not be this view model's own item. On success the
     * caller's callback gets the result first, then the item is added to recent items and a toggle
     * event carrying its URI string is posted.
     */
    public void loadItem(final com.bradarex.mvvm.item.ItemViewModel itemViewModel, ResultCallback<SFItem> callback) {
        itemViewModel.refresh(new DelegatingCallback<SFItem>(callback) {

            @Override
            public void onSuccess(SFItem item) {
                super.onSuccess(item);
                RecentItems.getInstance().addItem(itemViewModel);
                ServiceLocator2.getEventBus().post(new NamedToggleEvent(itemViewModel.getUri().toString()));
            }
        });
    }

}
