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
}
