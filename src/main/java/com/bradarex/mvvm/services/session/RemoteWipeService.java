package com.bradarex.mvvm.services.session;

import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Wipes what the device holds of an account: its downloaded files and its cached data.
 */
public class RemoteWipeService {

    public void wipeAccount(AccountModel account) {
        ServiceLocator2.getTempFileManager2().removeAccountFiles(account, null);
        ServiceLocator2.getLocalStore().clear(account.getAccountId());
    }
}
