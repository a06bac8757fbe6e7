package com.bradarex.mvvm.services.api;

import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;

import java.util.HashMap;

/**
 * Keeps the vroot an API query reported, per account and item URL, for the life of the app.
 */
public class VRootCache {

    private final HashMap<String, String> vroots = new HashMap<>();

    public synchronized void put(AccountModel account, String uri, String vroot) {
        vroots.put(account.getId3() + "|" + uri, vroot);
    }

    public void putFolder(FolderItem folder, String vroot) {
        put(folder.getAccount(), folder.getUri().toString(), vroot);
    }
}
