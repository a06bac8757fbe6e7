package com.bradarex.mobile.action;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.activities.login.InitSessionTask;
import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mvvm.ay.AccountModel;

/**
 * Signs an existing account in again through LoginActivity, for the same user. The signed-in
 * account goes through the PIN/passcode policy and is then handed to onLoginSuccess; a login that
 * ends without an account goes to onLoginCancelled.
 */
public abstract class AccountLoginAction extends LoginAction {

    private AccountModel account;
    private AccountModel settings;

    public AccountLoginAction(Activity activity) {
        super(activity);
    }

    protected abstract void onLoginSuccess(AccountModel account);

    protected abstract void onLoginCancelled();

    /**
     * Starts the login of the account. The signed-in account takes its local settings from
     * settings, when given.
     */
    public ActionResult login(AccountModel account, AccountModel settings) {
        this.account = account;
        this.settings = settings;
        return execute();
    }

    /** Saves the signed-in account and its session. */
    protected void saveAccount(AccountModel account) {
        refreshCredentials(account);
    }

    @Override
    protected Intent createLoginIntent() {
        String domain = account.getDomain();
        String sessionId = account.getSessionId();
        String username = account.getUserName();

        Intent intent = new Intent(DataManager.getApplication(), LoginActivity.class);
        intent.putExtra("startUrl", OAuthConfig.buildLoginUrlForUser(sessionId, username, domain));
        intent.putExtra("finishUrl", OAuthConfig.buildOAuthBaseUrl(sessionId) + "/oauthcomplete.aspx");
        intent.putExtra("mode", 2);
        intent.putExtra("accountid", account.getAccountId());
        return intent;
    }

    @Override
    protected ActionResult handleResultExtras(Bundle extras) {
        String fullUrl = extras.getString("url");
        if (com.pelvaro.sharefile.api.b.e_2.a(fullUrl) == null) {
            Log2.e("AccountLoginAction", new Exception("Invalid URL"));
            finishLogin();
            return FAILED;
        }

        new InitSessionTask(account, activity, fullUrl) {
            @Override
            protected void onPostExecute(AccountModel result) {
                if (result == null) {
                    AccountLoginAction.this.showError(0, getErrorMessage(), error);
                } else {
                    handleSession(result, account);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return PENDING;
    }

    @Override
    protected void onSessionReady(AccountModel a) {
        if (settings != null) {
            a.copySettingsFrom(settings);
        }
        onLoginSuccess(a);
    }

    @Override
    protected void onPinSetupDone() {
        finishLogin();
    }

    @Override
    void finishLogin() {
        onLoginCancelled();
    }
}
