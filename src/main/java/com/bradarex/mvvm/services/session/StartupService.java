package com.bradarex.mvvm.services.session;

import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Work that must be done at start, before the accounts are read: files kept by the old sync are
 * moved into the folders of their accounts.
 */
public class StartupService {

    public void start() {
        ServiceLocator2.getTempFileManager2().migrateSyncItems();
    }
}
