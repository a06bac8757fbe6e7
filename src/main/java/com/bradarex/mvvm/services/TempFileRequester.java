package com.bradarex.mvvm.services;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.browse.ZipFolderViewModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.RemoteFileViewModel;
import com.bradarex.mvvm.file.TempFileForEditing;

/**
 * OpenFileService provides this through getAccountService. The declared argument type picks the
 * overload, and every result arrives through the callback.
 */
public interface TempFileRequester {

    void requestFile(FileViewContract contract, int mode, ResultCallback<TempFileForEditing> callback);
    void requestFile(RemoteFileViewModel file, int mode, ResultCallback<TempFileForEditing> callback);
    void requestFile(ZipFolderViewModel file, int mode, ResultCallback<TempFileForEditing> callback);

    default void downloadFile(FileViewContract contract, int mode, ResultCallback<TempFileForEditing> callback) {
        requestFile(contract, mode, callback);
    }
}
