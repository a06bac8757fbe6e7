/*
 * Navigation by account or account id, plus reset; NavigationControllerImpl provides it.
 */
package com.bradarex.mvvm.services;

import com.bradarex.mvvm.ay.AccountModel;

public interface NavigationController {
    void navigateToAccount(AccountModel account);
    void navigateTo(String accountId);
    void reset();
}
