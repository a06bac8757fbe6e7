package com.bradarex.mvvm.services.session;

import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Shows the current account again, after its account or connectors changed.
 */
public class AccountRefresher {

    public void refresh() {
        AccountModel account = ViewModels.getAccountManager().getCurrentAccount().get();
        ServiceLocator2.getNavigationController().navigateToAccount(account);
    }
}
