package com.bradarex.mvvm.services.session;

import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * What is left of an account once it has signed out: the device stops getting its push
 * notifications.
 */
public class AccountCleanupService {

    public void cleanup(String accountId) {
        ServiceLocator2.getPushService().unregister(accountId);
    }
}
