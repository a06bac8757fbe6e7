/*
 * Tracks which accounts are locked or wiped, based on change-user broadcasts, and answers lock
 * queries from those two sets. Each lock or wipe broadcast rebuilds its set from the cached
 * accounts whose id matches one of the broadcast ids. Both sets are guarded by one static lock.
 * Registering in the constructor also requests a wipe check, and isAccountLocked requests another
 * once more than 15 seconds have passed since the last one.
 */
package com.bradarex.saf;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.bradarex.mobile.wipe.AbsChangeUserBroadcastReceiver;
import com.bradarex.mobile.wipe.WipeServiceManager;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;

import java.util.HashSet;

public class ExternalLockedAccontsManager extends AbsChangeUserBroadcastReceiver {

    /**
     * Static, so the same lock guards the sets of every instance.
     */
    private static final Object LOCK = new Object();
    private HashSet<AccountModel> lockedAccounts = new HashSet<>();
    private HashSet<AccountModel> wipedAccounts = new HashSet<>();
    /**
     * Time of the last wipe-check request in epoch milliseconds; set in the constructor, so it is
     * never null when queried.
     */
    private Long lastRefreshTime;
    private final Context context;

    public   ExternalLockedAccontsManager(Context context) {
        this.context = context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bradarex.mobile.broadcast.changeuser.lock");
        intentFilter.addAction("com.bradarex.mobile.broadcast.changeuser.wipe");
        intentFilter.addAction("com.bradarex.mobile.broadcast.changeuser.poisonpill");

        // Not exported: only the app itself sends these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this, intentFilter);
        }
        WipeServiceManager.getInstance(this.context).requestWipeCheck();
        lastRefreshTime = System.currentTimeMillis();
    }

    @Override
    public void onPoisonPill(String[] ids) {
    }

    @Override
    public void onWipeUsers(String[] ids) {
        synchronized(LOCK) {
            // Each broadcast replaces the set, so an account whose id is absent from this call is
            // no longer treated as wiped.
            wipedAccounts.clear();
            for (String id : ids) {
                for (AccountModel c : ViewModels.getAccountManager().getFileCache().getAccounts()) {
                    if (c.getId3().equals(id)) {
                        wipedAccounts.add(c);
                    }
                }
            }
        }
    }

    @Override
    public void onTokenExpired() {
    }

    @Override
    public void onLockUsers(String[] ids) {
        synchronized(LOCK) {
            // Replaced wholesale, as with the wipe set, so only ids from the latest broadcast
            // count as locked.
            lockedAccounts.clear();
            for (String id : ids) {
                for (AccountModel c : ViewModels.getAccountManager().getFileCache().getAccounts()) {
                    if (c.getId3().equals(id)) {
                        lockedAccounts.add(c);
                    }
                }
            }
        }
    }

    public boolean isAccountLocked(AccountModel account) {
        // Throttles re-checks: with the last request at 1,000 ms and now at 17,000 ms, 16,000
        // exceeds 15,000, so a new check is requested and the clock reset. The answer below uses
        // the sets as they stand at this moment.
        if ((System.currentTimeMillis()-lastRefreshTime) > 15000) {
            //time to refresh
            WipeServiceManager.getInstance(context).requestWipeCheck();
            lastRefreshTime = System.currentTimeMillis();
        }
        synchronized(LOCK) {
            for (AccountModel ap : lockedAccounts) {
                // Ids are compared ignoring case here, while the broadcast handlers match them
                // exactly.
                if (ap.getId3().equalsIgnoreCase(account.getId3())) return true;
            }
            for (AccountModel ap : wipedAccounts) {
                if (ap.getId3().equalsIgnoreCase(account.getId3())) return true;
            }
            return false;
        }
    }

    public void unregister() {
        // Pairs with the registration in the constructor; the platform throws
        // IllegalArgumentException if the receiver is no longer registered.
        context.unregisterReceiver(this);
    }
}
