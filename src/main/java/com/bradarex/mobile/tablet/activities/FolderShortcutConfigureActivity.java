/*
 * Configures a folder-shortcut home-screen widget. It reads the widget id from the launching
 * extras and shows a non-cancelable FolderShortcutDialogFragment once the current account exists
 * and ExternalLockedAccontsManager reports it unlocked. Each resume first checks for accounts and
 * connectivity, showing a dialog that finishes the activity when there are none or when offline.
 * Account changes, dispatched through uiRunner, repeat the lock check. The account manager's
 * offline state is captured on create and written back on destroy.
 */
package com.bradarex.mobile.tablet.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvaro.binding.observable.DispatchingListener;
import com.pelvaro.binding.observable.Dispatcher;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.fragments.FolderShortcutDialogFragment;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.saf.ExternalLockedAccontsManager;

public class FolderShortcutConfigureActivity extends SFEntryPointActivity {

    /**
     * Stays -1 when the intent has no extras. It becomes 0 when extras exist but lack
     * "appWidgetId", which matches the standard app-widget id extra key.
     */
    private int widgetId = -1;
    private ExternalLockedAccontsManager lockedAccountsManager;
    /**
     * The account manager's offline state at creation. doDestroy writes it back, so a change made
     * while this activity ran does not outlast it.
     */
    private Boolean offlineState = null;

    /**
     * Posts callbacks through runOnUiThread. Here stopped is set in doPause and cleared in
     * doResume, so isOnThread follows the pause state.
     */
    protected final Dispatcher uiRunner = new Dispatcher() {

        @Override
        public boolean isOnThread() {
            return  !stopped;
        }

        @Override
        public void post(Runnable r) {
            runOnUiThread(r);
        }
    };


    private void observeAccountState() {
        ViewModels.getAccountManager().getAccountProperty().bindDispatched(new DispatchingListener<AccountModel>(uiRunner) {

            @Override
            public void onDispatched(AccountModel newValue, AccountModel oldValue) {
                onAccountChanged(newValue, oldValue);
            }

            public void onAccountChanged(AccountModel account, AccountModel oldAccount) {
                // Every account change, including a change to null, goes through the lock check. A
                // null account ends the activity.
                checkAccountLock(account);
            }
        });
    }

    @Override
    protected void onActivityReady() {
        // The account list is opened only when no account is selected yet.
        if (ViewModels.getAccountManager().getAccountProperty().isNull()) {
            ViewModels.getAccountManager().navigateToAccountList();
        }
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        offlineState = ViewModels.getAccountManager().getOfflineState().getValue();

        Log2.info("SFShortcutConfigure", "Creating Widget...");

        observeAccountState();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt("appWidgetId", 0);
        }

        lockedAccountsManager = new ExternalLockedAccontsManager(this);
    }

    @Override
    protected void doPause() {
        mainHelper.pause();
        // Marks the activity stopped before pausing, so uiRunner's isOnThread reports false from
        // now until the next resume.
        stopped = true;
        super.doPause();
    }

    @Override
    protected void doResume() {
        super.doResume();
        this.stopped = false;
        mainHelper.resume();
        // The checks run in order: no accounts shows the login dialog, and no connection shows the
        // offline dialog. Only when both pass is the current account checked for a lock, after
        // optionally reopening the account list when backEnabled was set.
        if ( ViewModels.getAccountManager().getAccountCount().getValue() == 0 )
        {
            showLoginRequired( this );
        } else if (!ViewModels.getConnectivity().getConnectionState().getValue().booleanValue()){
            showOfflineMessage();
        } else{
            if (backEnabled) {
                backEnabled = false;
                if (ViewModels.getAccountManager().getAccountProperty().isNull()) {
                    ViewModels.getAccountManager().navigateToAccountList();
                }
            }
            if (!ViewModels.getAccountManager().getAccountProperty().isNull()) {
                AccountModel ac = ViewModels.getAccountManager().getAccountProperty().getValue();
                checkAccountLock(ac);
            }
        }
    }

    @Override
    protected void doDestroy() {
        // Writes the captured offline state back before teardown. mainHelper is unregistered from
        // the lifecycle and then cleared, so nothing may use it after this point.
        ViewModels.getAccountManager().getOfflineState().setValue(offlineState);
        ServiceLocator2.getLifecycle().unregister(mainHelper);
        mainHelper = null;
        uiRunner.dispose();
        lockedAccountsManager.unregister();
        super.doDestroy();
    }

    @Override
    protected boolean doActivityResult(int requestCode, int resultCode, Intent data) {
        if (mainHelper.handleActivityResult(requestCode, resultCode, data)) {
            return true;
        } else {
            // A cancelled result that mainHelper does not consume ends the configuration, but the
            // result is still passed to the superclass.
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
            return super.doActivityResult(requestCode, resultCode, data);

        }
    }

    /**
     * The work is posted with runOnUiThread because it is reached both from doResume and from the
     * account listener. A locked or missing account shows a toast, clears the current account and
     * finishes. An unlocked one opens the folder selector.
     */
    private void checkAccountLock(final AccountModel account) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing account is handled like a locked one.
                boolean isLocked = account == null || lockedAccountsManager.isAccountLocked(account);

                if(!isLocked)
                {
                    showFolderSelector();
                }
                else
                {
                    Toast.makeText(FolderShortcutConfigureActivity.this, getString(R.string.strAcctLocked), Toast.LENGTH_LONG).show();
                    ViewModels.getAccountManager().setAccount((AccountModel) null);
                    finish();
                }
            }
        });
    }

    private void showFolderSelector()
    {
        FolderShortcutDialogFragment dialog;

        FragmentManager fragmentManager = getFragmentManager();
        // Pending transactions are run before the tag lookup, so a selector committed by an
        // earlier call whose transaction has not yet executed is still found. This prevents a
        // second dialog when resume and the account listener both trigger it.
        fragmentManager.executePendingTransactions();
        if (fragmentManager.findFragmentByTag("SelectorFragment") != null) {
            return;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        dialog = new FolderShortcutDialogFragment();

        // The dialog cannot be dismissed by back or an outside tap. It receives the widget id read
        // from the intent.
        dialog.setCancelable(false);
        dialog.setWidgetId(widgetId);

        ft.add(dialog, "SelectorFragment");
        ft.commit();
    }

    /**
     * Shared by the login-required and offline dialogs: pressing OK finishes the activity.
     */
    private DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener()
    {
        public void onClick( DialogInterface dialog, int which )
        {
            finish();
        }
    };

    private void showLoginRequired( Context context )
    {
        UiUtils.showNonCancelableDialog( context,
                getString( R.string.strSharefile ),
                getString( R.string.strPleaseLoginToAnAccountAndRetryWithPeriod ),
                getString( R.string.strOK ),
                finishListener,
                null, null );
    }

    private void showOfflineMessage() {
        // Uses the no-accounts-offline text while disconnected and the login prompt otherwise.
        String message = !ViewModels.getConnectivity().getConnectionState().getValue().booleanValue() ? getString(R.string.strNoAccountsOffline) : getString(R.string.strPleaseLoginToAnAccountAndRetryWithPeriod);
        UiUtils.showNonCancelableDialog(
                this,
                getString(R.string.strSharefile),
                message,
                getString(R.string.strOK),
                finishListener, null, null);
    }
}
