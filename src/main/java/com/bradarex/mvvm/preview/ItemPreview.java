package com.bradarex.mvvm.preview;

import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFItem;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ay.AccountModel;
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
     * Also refreshes the item's details; pair each add with removeDetailsListener for the same
     * callback.
     */
    void addDetailsListener(ResultCallback<SFItem> callback);

    void refresh();

    void removeDetailsListener(ResultCallback sfItemResultCallback);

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
