package com.bradarex.mobile.action;

import android.app.Activity;

import com.bradarex.mobile.data.access.LegacyBookmarkDatabase;
import com.bradarex.mvvm.account.BaseViewModel;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

public class SessionRefreshAction  extends MdxAddAccountAction {
    public SessionRefreshAction(Activity activity, BaseViewModel viewModel) {
        super(activity, viewModel);
    }

    @Override
    protected void finishLogin() {
        // Runs the base login finish first, then stops the MDX service.
        super.finishLogin();
        ServiceLocator2.getMdxService().stop();
    }

    /**
     * When the new session is ready, handle it together with the old account
     * @param newAccount the new data
     * @param oldAccount the old account
     */
    @Override
    public void handleSession(AccountModel newAccount, AccountModel oldAccount) {
        // Base session handling runs first; bookmarks are then migrated under the new account ID,
        // so newAccount must not be null.
        super.handleSession(newAccount, oldAccount);
        // Now try and copy any bookmarks from the old account
        LegacyBookmarkDatabase.migrate(activity, newAccount.getAccountId());
    }

}
