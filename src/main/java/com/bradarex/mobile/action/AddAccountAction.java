/*
 * Adds a new account through the login activity. execute records a login screen trace and starts
 * the AddAccount timed event, then lets LoginAction launch the login intent. An OK result's url
 * extra is turned into an account by a background InitSessionTask. That account passes through PIN
 * or passcode enforcement before it is handed to the callback view model. The AddAccount event is
 * either reported in completeAccountSetup or stopped as cancelled in finishLogin, which also
 * clears the callback.
 */
package com.bradarex.mobile.action;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bradarex.analytics.AnalyticsInfo;
import com.bradarex.analytics.Tracker2;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.activities.login.InitSessionTask;
import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.BaseViewModel;
import com.bradarex.mvvm.ay.AccountModel;

import java.util.Locale;

public class AddAccountAction extends LoginAction {
    /**
     * View model that receives the finished account through setAccount and is cleared through
     * clear() when the flow ends without one.
     */
    private final BaseViewModel callback;

    public AddAccountAction(Activity activity, BaseViewModel callback) {
        super(activity);
        this.callback = callback;
    }

    /* Handle action execution */
    @Override
    public ActionResult execute() {
        // Analytics run before super.execute, so the AddAccount event has started even when no
        // login intent can be built.
        Log2.trace(Event.Screen, TimedState.createSingle(), AnalyticsInfo.Login);
        Tracker2.sendStart(Event.AddAccount, true);
        return super.execute();
    }

    /*
     * Build an Intent to launch the Login Activity
     *
     * @return an intent for launching the Login Activity
     */
    @Override
    protected Intent createLoginIntent() {
        // The login activity gets the default domain's login URL as the start page and the OAuth
        // base URL plus "/oauthcomplete.aspx" as the page that ends the flow.
        Intent startLoginIntent = new Intent(activity, LoginActivity.class);
        startLoginIntent.putExtra("startUrl", OAuthConfig.buildLoginUrl(OAuthConfig.defaultDomain));
        startLoginIntent.putExtra("finishUrl", OAuthConfig.buildOAuthBaseUrl(OAuthConfig.defaultDomain) + "/oauthcomplete.aspx");
        startLoginIntent.putExtra("mode", 1);
        startLoginIntent.putExtra("showTrial", isTrialEligible());
        return startLoginIntent;
    }

    /**
     * Offers the trial only when all three hold: no account exists yet, the default locale's
     * display language is exactly "English", and the connection state reports connected.
     */
    private boolean isTrialEligible() {
        return ViewModels.getAccountManager().getAccounts().getCount() == 0
                && Locale.getDefault().getDisplayLanguage().equals("English")
                && ViewModels.getConnectionState().getConnected().getValue();
    }

    @Override
    protected ActionResult handleResultExtras(final Bundle bundle) {
        final String url = bundle.getString("url");
        // A null result from this check on the url ends the flow with FAILED, and no session task
        // is started.
        if (com.pelvaro.sharefile.api.b.e_2.a(url) == null) {
            Log2.errorWithThrowable("AddAccountAction", new Exception("Invalid URL"));
            return FAILED;
        }

        // The session is built on the thread pool, so this method returns PENDING at once and the
        // outcome arrives later in onPostExecute.
        new InitSessionTask(activity, url) {
            @Override
            protected void onPostExecute(AccountModel accountViewModel) {
                onAccountReady(accountViewModel);
            }

            protected void onAccountReady(AccountModel a) {
                if (a == null) {
                    // A null account shows the task's error message through showError, which also
                    // ends the login with finishLogin.
                    showError(0, getErrorMessage(), error);
                } else {
                    // A null old account is passed because a newly added account has no earlier
                    // auth type to compare against.
                    handleSession(a, null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return PENDING;
    }

    // Hand the account to the callback and report the add-account event
    private void completeAccountSetup(final AccountModel a) {
        callback.setAccount(a);
        Tracker2.sendCurrentIf(Event.AddAccount, true);
    }

    @Override
    protected void finishLogin() {
        // The cancelled stop is sent only if an AddAccount timed state is still open.
        final TimedState ts = Event.AddAccount.getState();
        if (ts != null)
            Tracker2.sendStopCancelled(Event.AddAccount, ts);
        callback.clear();
    }

    @Override
    protected void onPinSetupDone() {
        // Cancelling PIN setup ends the flow in the same way as a cancelled login, so no account
        // is set on the callback.
        finishLogin();
    }

    @Override
    protected void onSessionReady(AccountModel a) {
        completeAccountSetup(a);
    }
}
