/*
 * Adapts an ItemViewModel to the ItemPreview contract. Name, id, size, permissions, refresh and
 * the details calls go straight to the wrapped model. The starred, pinned, shared and offline
 * flags all share one constant false observable, which subclasses replace by overriding. The
 * loading state is a settable flag that starts at false. Two previews are equal when their item
 * ids match.
 */
package com.bradarex.mvvm.preview;

import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFCapabilityName;
import com.pelvaro.sharefile.api.models.SFItem;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.AppState;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.TempFileViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Generic preview view model that wraps an ItemViewModel
 */
public abstract class AbstractItemPreview implements ItemPreview {
    private final ItemViewModel itemViewModel;
    /**
     * One ConstantValue of false backs four flags, so none of them can change unless a subclass
     * returns its own observable.
     */
    protected final ConstantValue<Boolean> offlineState = new ConstantValue<>(false);
    protected Settable<Boolean> loadingState = new MutableValue<>(false);

    public AbstractItemPreview(ItemViewModel itemViewModel) {
        this.itemViewModel = itemViewModel;
    }

    @Override
    public Observable<Boolean> getDownloadProgress() {
        return itemViewModel.getProgress();
    }

    @Override
    public Settable<Boolean> getLoadingState() {
        return loadingState;
    }

    @Override
    public String getName() {
        return itemViewModel.getName();
    }

    @Override
    public Observable<Boolean> isOfflineAvailable() {
        return offlineState;
    }

    @Override
    public Observable<Boolean> isShared() {
        return offlineState;
    }

    @Override
    public boolean isEditable() {
        return itemViewModel.isEditable();
    }

    @Override
    public boolean isFolder() {
        return itemViewModel.isFolder();
    }

    @Override
    public AsyncValidator<String> getThumbnailUrl() {
        return itemViewModel.getDescriptionMetadata();
    }

    @Override
    public Observable<Boolean> isStarred() {
        return offlineState;
    }

    @Override
    public Observable<Boolean> isPinned() {
        return offlineState;
    }

    @Override
    public String getId() {
        return itemViewModel.getId();
    }

    @Override
    public String getCreationDate() {
        String result;

        // The log line reads dateTimeFormat before the null check, so the format object is needed
        // even when there is no creation date.
        Log2.debug("ItemPreviewViewModel-ZZZ", "getCreationDate: " + itemViewModel.getCreationDate() + " format: " + dateTimeFormat.toString());
        // A null creation date gives null rather than a formatted string; dateTimeFormat is the
        // one inherited through DateFormats.
        if ( itemViewModel.getCreationDate() == null)
        {
            result = null;
        }
        else
        {
            result = dateTimeFormat.format(itemViewModel.getCreationDate());
        }
        Log2.debug("ItemPreviewViewModel-ZZZ", "formatted date: " + result);
        return result;
    }

    @Override
    public long getSize() {
        return itemViewModel.getSize();
    }

    @Override
    public void addDetailsListener(ResultCallback<SFItem> callback) {

        // Order: the item service is told of an updateDetails change and the item is added to
        // recent items before the model's own details update, which reports to the callback.
        ServiceLocator2.getItemService().updateItem(itemViewModel,"updateDetails");
        RecentItems.getInstance().addItem(itemViewModel);

        itemViewModel.updateDetails(callback);
    }

    @Override
    public void refresh() {
        itemViewModel.refresh();
    }

    @Override
    public void removeDetailsListener(ResultCallback callback) {
        // The callback is handed to the model's delete call and receives its result.
        itemViewModel.delete(callback);
    }

    @Override
    public ItemViewModel getItemViewModel() {
        return itemViewModel;
    }

    @Override
    public AccountModel getMetadata() {
        return itemViewModel.getAccount();
    }

    @Override
    public boolean isDownloadReady() {
        // False here; FileItemPreview overrides it with a check based on the lock state.
        return false;
    }

    @Override
    public boolean equals(Object obj) {

        boolean result = false;
        // Anything that is not an ItemPreview, including null, is unequal. Otherwise only the ids
        // are compared, so previews of different subclasses with the same id are equal.
        if( !(obj instanceof  ItemPreview))
        {
            return false;
        }

        result = itemViewModel.getId().equals(((ItemPreview) obj).getId());

        return result;
    }

    @Override
    public boolean canShare() {
        return itemViewModel.canShare();
    }

    @Override
    public boolean canDownload() {
        return itemViewModel.canDownload();
    }

    @Override
    public boolean hasMetadataTagging() {

        // Tagging needs an initialized app state and a true result from the connection state's
        // chained reset calls before the capability is looked up.
        boolean result = AppState.getInstance().isInitialized() && ViewModels.getConnectionState().reset().reset();

        if( result) {
            // A missing MetadataTagging capability on the wrapped model gives false.
            result =   getItemViewModel().getCapability(SFCapabilityName.MetadataTagging) != null;
        }

        return result;
    }

    @Override
    public boolean isFileItem() {
        // True only when the wrapped model is a TempFileViewModel, so a file preview over any
        // other FileViewContract gives false.
        return this.itemViewModel instanceof TempFileViewModel;
    }



}
