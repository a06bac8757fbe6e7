/*
 * Contract for choosing a target folder, observing whether upload is allowed, and starting it.
 */
package com.bradarex.upload.viewmodel;

import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.browse.FolderItem;

public interface UploadViewModel extends DateFormats {

    Observable<Boolean> getCanUpload();

    Settable<FolderItem> getSelectedFolder();

    void upload();

}
