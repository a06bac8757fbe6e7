package com.bradarex.mvvm.services.capability;

import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * What may be done with a file in the app: editing it or viewing it in the internal editor, and
 * what an account may send.
 */
public class ItemPermissions {

    /**
     * True when the internal editor can edit the file.
     */
    public boolean isAllowed(FileViewContract file) {
        return ServiceLocator2.getOfflineAvailability().canEditFile(file);
    }

    /**
     * True when the internal editor can edit a file of that name for the account.
     */
    public boolean isAllowed(AccountModel account, String fileName) {
        return ServiceLocator2.getOfflineAvailability().canEditPath(account, fileName);
    }

    /**
     * True when the internal viewer can show the file.
     */
    public boolean isAllowedOffline(FileViewContract file) {
        return ServiceLocator2.getOfflineAvailability().canRender(file);
    }

    /**
     * The on-premises account of a managed app is restricted: it sends nothing.
     */
    public boolean isRestricted(String userId) {
        return ServiceLocator2.getPolicies().isOnPremUser(userId);
    }
}
