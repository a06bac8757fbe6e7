package com.bradarex.mvvm.services.offline;

import com.pelvaro.sharefile.api.g.a.c_2;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Synced folders of an account, kept in the local store.
 */
public class SyncApi {

    /**
     * Takes the folder, its subfolders and their files out of sync; the parser reads the folder
     * JSON cached for it. False when the store could not be changed.
     */
    public Boolean startSync(String accountId, String folderUrl, c_2 parser) {
        return ServiceLocator2.getLocalStore().deleteSyncFolder(accountId, folderUrl, parser);
    }
}
