/*
 * Re-authenticates the account held by a ScopedItemViewModel. createLoginIntent builds a
 * LoginActivity intent from that account's session, domain and user. handleResultExtras takes the
 * URL the login returns and starts an InitSessionTask on the thread pool. If the task yields an
 * account that matches the view model's account, it navigates with a PairNavigation. Any other
 * account goes through onSessionReady, which refreshes credentials and stores it on the view
 * model. onPinSetupDone calls finishLogin, which calls run on the view model.
 */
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
import com.bradarex.mvvm.account.PairNavigation;
import com.bradarex.mvvm.account.ScopedItemViewModel;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Action to handle re-login within an account
 */
public class ReLoginAction extends LoginAction implements Action.ActionResult {

    /**
     * Both the login inputs and the follow-up run come from this; its inner viewModel field
     * supplies the account data.
     */
    private final ScopedItemViewModel viewModel;

    public ReLoginAction(Activity activity, ScopedItemViewModel viewModel) {
        super(activity);
        this.viewModel = viewModel;
    }

    @Override
    protected Intent createLoginIntent() {
        String domain = viewModel.viewModel.getDomain();
        String sessionId = viewModel.viewModel.getSessionId();
        String username = viewModel.viewModel.getUserName();

        Intent intent = new Intent(DataManager.getApplication(), LoginActivity.class);

        String baseUrl = OAuthConfig.buildLoginUrlForUser(sessionId, username, domain);
        // The finish URL is the OAuth base for the same session plus a fixed completion page, so
        // both URLs are tied to one session.
        String finishUrl = OAuthConfig.buildOAuthBaseUrl(sessionId) + "/oauthcomplete.aspx";

        intent.putExtra("startUrl", baseUrl);
        intent.putExtra("finishUrl", finishUrl);
        // This action sends mode 2; VerifyCredentialsAction sends 3 with the same set of extras.
        intent.putExtra("mode", 2);
        intent.putExtra("accountid", viewModel.viewModel.getAccountId());
        return intent;
    }

    @Override
    protected Action.ActionResult handleResultExtras(Bundle savedInstanceState) {
        String fullUrl = savedInstanceState.getString("url");
        // A null from e_2.a ends the action as FAILED before any session task starts.
        if (com.pelvaro.sharefile.api.b.e_2.a(fullUrl) == null) {
            Log2.e("ReLoginAction", new Exception("Invalid URL"));
            return FAILED;
        }

        new InitSessionTask(viewModel.viewModel, activity, fullUrl) {
            @Override
            protected void onPostExecute(AccountModel accountResult) {
                handleAccount(accountResult);
            }

            protected void handleAccount(AccountModel account) {
                if (account == null) {
                    // A null account means session setup failed, and the message and error shown
                    // come from the task.
                    ReLoginAction.this.showError(0, getErrorMessage(), error);
                } else if (account.matches(ReLoginAction.this.viewModel.viewModel)) {
                    ServiceLocator2.getInstance().navigate(new PairNavigation(account, ReLoginAction.this.viewModel.viewModel));
                } else {
                    ReLoginAction.this.onSessionReady(account);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // PENDING, because the outcome arrives later through the task's onPostExecute.
        return PENDING;
    }

    /**
     * Once the session is done try and execute the original action
     */
    @Override
    void finishLogin() {
        viewModel.run();
    }

    @Override
    protected void onPinSetupDone() {
        finishLogin();
    }

    @Override
    protected void onSessionReady(AccountModel result) {
        refreshCredentials(result);
        viewModel.setAccount(result);
    }
}
