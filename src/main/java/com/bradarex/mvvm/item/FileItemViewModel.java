package com.bradarex.mvvm.item;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.itemviewmodel2.CheckableItemViewModel;

import java.io.File;

public interface FileItemViewModel extends CheckableItemViewModel {
    /**
     * BaseItemViewModel derives its default parent folder from this file's directory.
     */
    File getLocalFile();

    void loadDetails(ResultCallback<Void> callback);
}
