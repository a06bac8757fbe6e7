package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.browse.FolderItem;

public interface UploadViewModel extends DateFormats
{
    /**
     * Stages accepted by setStage; any ordinal() use depends on this declaration order.
     */
    enum UploadStage
    {
        Unknown,
        Processing,
        ContentType,
        EditMetadata,
        Finished
    }

    FolderItem getUploadResult();

    void setStage(UploadStage state);

    void setResult(FolderItem uploadResult);

    void setMessage(String message);

    void setCancelable(boolean cancelable);

    void setTitle(String title);

    /** Same as {@link #getUploadResult()}: the folder whose metadata is edited. */
    default FolderItem getMetadataSource() {
        return getUploadResult();
    }

    /** Same as {@link #getUploadResult()}. */
    default FolderItem getMetadata() {
        return getUploadResult();
    }

    /** Same as {@link #setResult(FolderItem)}. */
    default void setParent(FolderItem parent) {
        setResult(parent);
    }

    /** Same as {@link #setMessage(String)}: the chosen content type. */
    default void setContentType(String contentType) {
        setMessage(contentType);
    }

    /** Same as {@link #setTitle(String)}: the id of the item whose metadata is edited. */
    default void setItemId(String itemId) {
        setTitle(itemId);
    }

    /** Same as {@link #setCancelable(boolean)}: set once the metadata was saved. */
    default void setLoggedIn(boolean saved) {
        setCancelable(saved);
    }
}
