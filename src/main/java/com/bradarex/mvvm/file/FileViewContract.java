package com.bradarex.mvvm.file;

import com.bradarex.mvvm.ay.AccountModel;

import android.graphics.Bitmap;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFFileLock;
import com.bradarex.mvvm.checkout.CheckoutContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.sync.SyncItem;

/**
 * Contract for a file view model, combining sync item behaviour with item view model behaviour.
 */
public interface FileViewContract extends SyncItem, ItemViewModel {

    /** File name for the file. */
    String getFileName();

    /** Same as {@link #getFileName()}. */
    default String getName() {
        return getFileName();
    }

    /** Same as {@link #getAccount()}. */
    default AccountModel getAccountModel() {
        return getAccount();
    }

    /** Same as {@link #getId2()}. */
    default String getFileId() {
        return getId2();
    }

    /** Used to show if a file is checked out **/
    public boolean isHidden2();

    /** Same as {@link #isHidden2()}. */
    default boolean isHiddenFile() {
        return isHidden2();
    }

    boolean isDownloadable();

    Observable<CheckoutContract> getLockState();

    Observable<Boolean> getCanCheckInOut();

    void loadThumbnail(int thumbsize, ResultCallback<Bitmap> callback);


    void downloadForEditing(int downloadMethod, ResultCallback<TempFileForEditing> callback);

    /** Same as {@link #downloadForEditing(int, ResultCallback)}. */
    default void prepareTempFile(int downloadMethod, ResultCallback<TempFileForEditing> callback) {
        downloadForEditing(downloadMethod, callback);
    }

    /** Same as {@link #downloadForEditing(int, ResultCallback)}. */
    default void loadTempFile(int downloadMethod, ResultCallback<TempFileForEditing> callback) {
        downloadForEditing(downloadMethod, callback);
    }

    /** Same as {@link #downloadForEditing(int, ResultCallback)}. */
    default void requestTempFile(int downloadMethod, ResultCallback<TempFileForEditing> callback) {
        downloadForEditing(downloadMethod, callback);
    }

    /**
     * forceExternal skips the prompt between internal and external opening.
     */
    void open(boolean forceExternal);

    Observable<Boolean> getCanOpen();

    Observable<Boolean> getCanEdit();

    String getMimeType();

    Observable<Boolean> canRename();

    Observable<Boolean> getCanOpenInApp();

    FileOpenOptions getOpenOptions();

    boolean supportsOffline();

    SFFileLock getLockInfo();

    /**
     * Formatted lock expiry, or null when the file has no lock.
     */
    String getLockExpiry();

    String getHash();

    long getFileSize();

    /** Same as {@link #getFileSize()}. */
    default long getSizeBytes() {
        return getFileSize();
    }

    boolean canDownloadOffline();

    boolean canApprove();

    String getObjectType();
}
