package com.bradarex.mvvm.preview;

import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFItem;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;

/**
 * Preview view model for one item. ItemPreviewFactory picks the implementation from the type of
 * the item view model.
 */
public interface ItemPreview extends DateFormats {
    Observable<Boolean> getDownloadProgress();

    Settable<Boolean> getLoadingState();

    String getName();

    boolean isDownloadReady();

    Observable<Boolean> isOfflineAvailable();

    Observable<Boolean> isShared();

    boolean isEditable();

    boolean isFolder();

    AsyncValidator<String> getThumbnailUrl();

    Observable<Boolean> isStarred();

    Observable<Boolean> isPinned();

    String getId();

    String getCreationDate();

    long getSize();

    /**
     * Saves the item's details (its description) and reports the updated item to the callback.
     */
    void addDetailsListener(ResultCallback<SFItem> callback);

    /** Same as {@link #addDetailsListener(ResultCallback)}. */
    default void saveItem(ResultCallback<SFItem> callback) {
        addDetailsListener(callback);
    }

    void refresh();

    /** Deletes the item; the result goes to the callback. */
    void removeDetailsListener(ResultCallback sfItemResultCallback);

    /** A checked-out item is read-only. */
    default boolean isReadOnly() {
        return getItemViewModel() instanceof FileViewContract && ((FileViewContract) getItemViewModel()).isHidden2();
    }

    ItemViewModel getItemViewModel();

    AccountModel getMetadata();

    void setSelected(boolean selected);

    /**
     * Gets whether the item can be previewed.
     */
    boolean isPreviewable();

    boolean canShare();

    boolean canDownload();

    boolean hasMetadataTagging();

    /**
     * True only when the wrapped view model is a TempFileViewModel.
     */
    public boolean isFileItem() ;
}
