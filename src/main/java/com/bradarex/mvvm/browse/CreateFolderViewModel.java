package com.bradarex.mvvm.browse;

import com.pelvaro.common.async.callback.ResultCallback;

/**
 * The create-folder form: a zone source that also creates the folder and tells which inputs apply.
 * ZoneFolderViewModel implements it.
 */
public interface CreateFolderViewModel extends FolderZoneSource {

    void createFolder(ResultCallback<FolderItem> callback);

    /** True when the new folder can be given a description. */
    boolean isDetailsEditable();

    /** True when a storage zone can be chosen for the new folder. */
    boolean isZoneSelectable();
}
