/*
 * Reacts to user-change events from its base class through the shared account manager in
 * ViewModels. Wipe and poison-pill events take the same path: announce the names of the listed
 * accounts, remove those accounts, then clear the current account if it is among them. Lock events
 * lock and log out only a listed current user, and token expiry removes the current session and
 * restarts.
 */
package com.bradarex.mobile.broadcastreceiver;

import com.pelvaro.sharefile.api.exceptions.InvalidStateException;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.v3.SessionFactory;
import com.bradarex.mobile.wipe.AbsChangeUserBroadcastReceiver;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.ArrayList;

public class ChangeUserBroadcastReceiver extends AbsChangeUserBroadcastReceiver {

    public ChangeUserBroadcastReceiver() {

    }

    @Override
    public void onWipeUsers(String[] userIds) {
        handleUserChange(userIds);
    }

    /**
     * For each id, the first account whose id matches ignoring case is removed and the inner loop
     * stops, which also ends iteration right after changing the collection being walked; null or
     * empty input does nothing.
     */
    private void removeAccounts(String[] userIds)
    {
        if ((userIds != null) && (userIds.length > 0))
        {
            for(String userId :userIds)
            {
                for(AccountModel accountModel : ViewModels.getAccountManager().getAccounts().getAll())
                {
                    if(accountModel.getId3().equalsIgnoreCase(userId))
                    {
                        ViewModels.getAccountManager().getAccounts().remove(accountModel);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Names are collected first because getAccountNames looks accounts up in the same list that
     * removeAccounts then empties.
     */
    private void handleUserChange(String[] userIds){
        ViewModels.getAccountManager().notifyAccountsRemoved(getAccountNames(userIds));
        removeAccounts(userIds);

        // if we are logged in to one of the users, clear the current account
        if(!ViewModels.getAccountManager().observeCurrentAccount().isNull())
        {
            if(containsCurrentUser(userIds))
            {
                ViewModels.getAccountManager().setCurrentAccount((AccountModel) null);
            }

            ServiceLocator2.getAccountStore().removeUserAccounts(userIds);
        }
    }

    /**
     * Ids without a matching account are skipped, so the result can be shorter than userIds;
     * userIds must not be null here.
     */
    private String[] getAccountNames(String[] userIds){
        ArrayList<String> accountNames = new ArrayList<>();
        for(String userId :userIds){
            AccountModel accountModel = ViewModels.getAccountManager().getAccounts().find(userId);
            if(accountModel != null) {
                accountNames.add(accountModel.observeName().get());
            }
        }

        return accountNames.toArray(new String[0]);
    }

    @Override
    public void onLockUsers(String[] userIds) {
        // is logged in ?
        if(!ViewModels.getAccountManager().observeCurrentAccount().isNull())
        {
            // is current login user locked out ?
            if(containsCurrentUser(userIds)){
                // Only a listed current user is locked and logged out; other listed users are left
                // as they are.
                ViewModels.getAccountManager().lock();
                ViewModels.getAccountManager().setCurrentAccount((AccountModel) null);
            }
        }
    }

    @Override
    public void onPoisonPill(String[] userIds) {
        handleUserChange(userIds);
    }

    @Override
    public void onTokenExpired() {
        // With no current account nothing happens; a failure removing the session is logged and
        // the restart still follows.
        AccountModel current = ViewModels.getAccountManager().observeCurrentAccount().get();
        if(current != null) {
            try {
                SessionFactory.removeSession(current.getId3());
            }
            catch(InvalidStateException err){
                Log2.error("ChangeUserBroadcastReceiver", "clearSessionAndRestart", err);
            }
            ViewModels.getAccountManager().restart();
        }
    }

    /**
     * Callers check first that a current account exists. Matching here is case-sensitive, unlike
     * removeAccounts.
     */
    private boolean containsCurrentUser(String[] userIds){
        String current = ViewModels.getAccountManager().observeCurrentAccount().get().getId3();
        for(String userId :userIds){
            if(userId.equals(current))
            {
                return true;
            }
        }

        return false;
    }
}
