package com.bradarex.mvvm.services.offline;

import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Where an item sits, as the local store recorded it.
 */
public class PathResolver {

    /**
     * The URL of the item's parent folder, or null when the item is not stored.
     */
    public String getParentPath(AccountModel account, String itemId) {
        return ServiceLocator2.getOfflineStore().getParentUrl(account.getAccountId(), itemId);
    }
}
