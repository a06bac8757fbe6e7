/*
 * Re-verifies a known AccountModel. createLoginIntent builds a LoginActivity intent in mode 3 from
 * the account's session, domain and user. handleResultExtras checks the returned URL and runs an
 * InitSessionTask on the thread pool. A non-null account from the task goes to handleSession along
 * with the original account, while a null one shows the task's error. onSessionReady refreshes
 * credentials and reports success, and finishLogin, reached from onPinSetupDone, reports a cancel.
 */
package com.bradarex.mobile.action;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.action.Action.ActionResult;
import com.bradarex.mobile.activities.AbstractUnlockActivity;
import com.bradarex.mobile.activities.login.InitSessionTask;
import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mvvm.ay.AccountModel;
import com.pelvaro.common.async.callback.ResultCallback;

/**
 * Re-checks an existing account through LoginActivity; after saving, it calls callback.onSuccess
 * with the stored account, and on cancel it calls callback.onCancel().
 */
public class VerifyCredentialsAction extends LoginAction implements ActionResult {

    /**
     * Supplies the login inputs and is also the account handed to onSuccess.
     */
    private final AccountModel account;
    /**
     * May be null; both places that use it check for that.
     */
    private final ResultCallback<AccountModel> callback;

    public VerifyCredentialsAction(AbstractUnlockActivity activity, AccountModel account,
            ResultCallback<AccountModel> callback) {
        super(activity);
        this.account = account;
        this.callback = callback;
    }

    @Override
    protected Intent createLoginIntent() {
        String domain = account.getDomain();
        String sessionId = account.getSessionId();
        String username = account.getUserName();

        // Unlike ReLoginAction, the intent is built on the activity rather than the application
        // context.
        Intent intent = new Intent(activity, LoginActivity.class);

        String baseUrl = OAuthConfig.buildLoginUrlForUser(sessionId, username, domain);
        String finishUrl = OAuthConfig.buildOAuthBaseUrl(sessionId) + "/oauthcomplete.aspx";

        intent.putExtra("startUrl", baseUrl);
        intent.putExtra("finishUrl", finishUrl);
        intent.putExtra("mode", 3);
        intent.putExtra("accountid", account.getAccountId());
        return intent;
    }

    @Override
    protected ActionResult handleResultExtras(Bundle savedInstanceState) {
        String fullUrl = savedInstanceState.getString("url");
        // A null from e_2.a returns FAILED, and no session task is started.
        if (com.pelvaro.sharefile.api.b.e_2.a(fullUrl) == null) {
            Log2.e("VerifyCredentialsAction", new Exception("Invalid URL"));
            return FAILED;
        }

        new InitSessionTask(account, activity, fullUrl) {
            @Override
            protected void onPostExecute(AccountModel accountResult) {
                handleAccount(accountResult);
            }

            protected void handleAccount(AccountModel account) {
                if (account == null) {
                    VerifyCredentialsAction.this.showError(0, getErrorMessage(), error);
                } else {
                    // Passes the task's account first and the account given to the constructor
                    // second.
                    VerifyCredentialsAction.this.handleSession(account, VerifyCredentialsAction.this.account);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return PENDING;
    }

    @Override
    protected void onSessionReady(AccountModel result) {
        refreshCredentials(result);
        if (callback != null) {
            // The account passed here is the one held since construction, not result.
            callback.onSuccess(account);
        }
    }

    @Override
    protected void onPinSetupDone() {
        // Cancelling calls callback.onCancel() with no account.
        finishLogin();
    }

    @Override
    void finishLogin() {
        if (callback != null) {
            callback.onCancel();
        }
    }

}
