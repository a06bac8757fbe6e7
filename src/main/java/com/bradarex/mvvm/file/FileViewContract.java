package com.bradarex.mvvm.file;

import com.bradarex.mvvm.ay.AccountModel;

import android.graphics.Bitmap;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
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

    /** Same as {@link #getAccount()}: the account thumbnails are fetched with. */
    default AccountModel getThumbnailSource() {
        return getAccount();
    }

    /** The display name of the folder holding the file. */
    default String getParentName() {
        return getParent().getDisplayName();
    }

    /** The id of the signed-in user the file is handled for. */
    default String getOwnerId() {
        return getAccount().getId3();
    }

    /** The item URL; its first path segment names the provider (see ProviderType.parse). */
    default String getProviderName() {
        return getUrl().toString();
    }

    /** Same as {@link #getAccount()}. */
    default AccountModel getItemContext() {
        return getAccount();
    }

    /** Same as {@link #getSortIndex()}: the file's icon resource. */
    default int getFileIndex() {
        return getSortIndex();
    }

    /** Same as {@link #isMarkedForSync()}: an edited file saved back is kept offline. */
    default Settable<Boolean> getEditedState() {
        return isMarkedForSync();
    }

    /** Same as {@link #getStreamId()}: put in place of the file id, it gives the stream URL. */
    default String getNewStreamId() {
        return getStreamId();
    }

    /** Same as {@link #getParentId()}: put in place of the file id, it gives the parent URL. */
    default String getLatestStreamId() {
        return getParentId();
    }

    /** Same as {@link #getSyncLabel()}: the root the file is synced under, when one is set. */
    default Settable<String> getReferenceUri() {
        return getSyncLabel();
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

    /** Same as {@link #getLockState()}. */
    default Observable<CheckoutContract> getCheckoutState() {
        return getLockState();
    }

    /** Same as {@link #getLockState()}. */
    default Observable<CheckoutContract> getCheckout() {
        return getLockState();
    }

    Observable<Boolean> getCanCheckInOut();

    /** Same as {@link #getCanCheckInOut()}: check-out is offered for versioned files. */
    default Observable<Boolean> observeVersioned() {
        return getCanCheckInOut();
    }

    void loadThumbnail(int thumbsize, ResultCallback<Bitmap> callback);

    /** Same as {@link #loadThumbnail(int, ResultCallback)}. */
    default void fetchThumbnail(int thumbsize, ResultCallback<Bitmap> callback) {
        loadThumbnail(thumbsize, callback);
    }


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

    /** Same as {@link #getCanOpen()}: opening in another app needs the file to be openable. */
    default Observable<Boolean> getCanOpenIn() {
        return getCanOpen();
    }

    /** Same as {@link #getCanOpenIn()}. */
    default Observable<Boolean> observeSupported() {
        return getCanOpenIn();
    }

    Observable<Boolean> getCanEdit();

    String getMimeType();

    Observable<Boolean> canRename();

    Observable<Boolean> getCanOpenInApp();

    FileOpenOptions getOpenOptions();

    /** Same as {@link #getOpenOptions()}. */
    default FileOpenOptions getFileOptions() {
        return getOpenOptions();
    }

    boolean supportsOffline();

    SFFileLock getLockInfo();

    /** Same as {@link #getLockInfo()}. */
    default SFFileLock getLock() {
        return getLockInfo();
    }

    /**
     * Formatted lock expiry, or null when the file has no lock.
     */
    String getLockExpiry();

    /** Same as {@link #getLockExpiry()}. */
    default String getLockExpiration() {
        return getLockExpiry();
    }

    /** Same as {@link #getModifiedDate()}. */
    default java.util.Date getModified() {
        return getModifiedDate();
    }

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
