package com.bradarex.mvvm.services.cache2;

import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.item.ItemViewModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Loaded folders kept in memory by URI, so a folder shown again need not be loaded again. An entry
 * is dropped when its folder or an item in it changes.
 */
public class FolderCache {
    private final HashMap<String, ItemViewModel> folders = new HashMap<>();

    /**
     * Drops the entry of the item; items that are not view models have none.
     */
    public synchronized void remove(Object item) {
        if (item instanceof ItemViewModel) {
            folders.remove(((ItemViewModel) item).getUri().toString());
        }
    }

    public synchronized void clear() {
        folders.clear();
    }

    /**
     * Drops every folder of the account.
     */
    public synchronized void release(AccountModel account) {
        Iterator<Map.Entry<String, ItemViewModel>> entries = folders.entrySet().iterator();
        while (entries.hasNext()) {
            if (account.equals(entries.next().getValue().getAccount())) {
                entries.remove();
            }
        }
    }
}
