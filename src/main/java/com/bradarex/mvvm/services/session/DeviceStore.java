package com.bradarex.mvvm.services.session;

import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * The accounts registered on this device, kept in the local store.
 */
public class DeviceStore {

    public boolean removeAccountId(String accountId) {
        return ServiceLocator2.getLocalStore().unregisterAccount(accountId);
    }
}
