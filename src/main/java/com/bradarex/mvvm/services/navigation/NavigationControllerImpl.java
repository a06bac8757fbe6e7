/*
 * Every route ends at the account manager: a model is confirmed as the selection directly, an id
 * is first turned into a model, and reset clears the selection.
 */
package com.bradarex.mvvm.services.navigation;

import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.NavigationController;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Switches the account the navigation view model shows, by model or by account id.
 */
public class NavigationControllerImpl implements NavigationController {

    @Override
    public void navigateToAccount(AccountModel account) {
        ViewModels.getAccountManager().confirmSelection(account);
    }

    @Override
    public void navigateTo(String accountId) {
        // The id is looked up in the selected-item store, and the result then takes the same path
        // as a model passed in directly.
        navigateToAccount(ServiceLocator2.getSelectedItemStore().getAccountById(accountId));
    }

    @Override
    public void reset() {
        ViewModels.getAccountManager().clearSelection();
    }
}
