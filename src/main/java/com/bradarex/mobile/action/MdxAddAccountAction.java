/*
 * Adds an account through MDX SAML instead of the login page. If MDX is not ready, execute starts
 * the SAML wait machine at once. Otherwise it provisions connectors in the background and either
 * links a matching existing account or starts the SAML machine. While waitDialog is set, activity
 * results with request code 2 go to it and all others go to LoginAction's handling. SAML success
 * runs handleSession. SAML failure first checks the network in the background, then offers manual
 * sign-in, reports that adding is blocked, or reports a restricted network.
 */
package com.bradarex.mobile.action;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.AppState;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.mdx.MdxDataSamlMachine;
import com.bradarex.mobile.mdx.MdxSamlListener;
import com.bradarex.mobile.mdxConnectors.MDXConnectors;
import com.bradarex.mobile.mdxConnectors.MDXConnectorsProvisionTask;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.shared.g.SamlResult;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.BaseViewModel;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.app.AppViewModel;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.viewmodel2.SessionAccountViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class MdxAddAccountAction extends AddAccountAction {

    public MdxAddAccountAction(Activity activity, BaseViewModel callback) {
        super(activity, callback);
    }

    @Override
    public ActionResult handleActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // Request code 2 is forwarded only while a SAML machine is active. Otherwise the result
        // falls through to LoginAction, which handles only its login code and returns null for
        // others.
        if (waitDialog != null && requestCode == 2) {
            waitDialog.onActivityResult(resultCode, data);
            return PENDING;
        } else {
            return super.handleActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * SAML machine of the current flow. It is set in showWaitDialog and cleared on SAML success,
     * on SAML failure and in resetMdxState.
     */
    MdxDataSamlMachine waitDialog = null;

    private final MdxSamlListener mdxListener = new MdxSamlListener() {

        @Override
        public void onSamlSuccess(SessionAccountViewModel sessionAccount) {
            Log2.debug("handleMDXSAMLSucceeded()", "MDX");
            // Cleared before handleSession, so later results with code 2 no longer reach the
            // finished machine.
            waitDialog = null;
            handleSession(sessionAccount, null);
        }

        @Override
        public void onSamlFailure(SamlResult result) {
            Log2.debug("handleMDXSAMLFailure() " + result, "MDX");

            waitDialog = null;
            int msgId;

            // ShareFileSAMLFailure gets its own message, and any other result uses the generic
            // cannot-get-SAML message.
            switch (result) {
                case ShareFileSAMLFailure:
                    msgId = R.string.mdx_sharefile_auth_failure;
                    break;
                default:
                    msgId = R.string.mdx_cannot_get_saml;
            }
            String errorMsg = AppViewModel.getInstance().getApplication().getResources().getString(msgId);
            // The connection check runs off the UI thread, and the chosen message is passed as the
            // task's only parameter.
            new NetworkCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, errorMsg);
        }

        private void showAddAccountPrompt(String errorMsg) {
            // When the activity cannot show a dialog, nothing happens here, and finishLogin is not
            // called either.
            if (AppUtils.canShowDialog(activity)) {
                if (!ServiceLocator2.getAccountStore().canAddAccount()) {
                    finishLogin();
                    // Adding is blocked, so the flow ends and the SAML message plus the blocked
                    // notice goes to the error bus instead of a dialog.
                    postError(String.format("%s %s", errorMsg, ServiceLocator2.getStringProvider().getString(R.string.mdx_addaccount_blocked)));
                } else {
                    String info = activity.getString(R.string.mdx_addaccount_manually);
                    String msg = String.format("%s %s", errorMsg, info);
                    String title = activity.getString(R.string.strSharefile);
                    // Yes clears the SAML state through resetMdxState and No ends the login.
                    // Neither choice calls finishLogin on the Yes path.
                    UiUtils.showDialog(activity, title, msg,
                            activity.getString(R.string.strYes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resetMdxState();
                                }
                            },
                            activity.getString(R.string.strNo), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishLogin();
                                }
                            });
                }
            }
        }

        private void showNetworkRestricted() {
            if (AppUtils.canShowDialog(activity)) {
                // The login ends before the restricted-network error is posted, and only when a
                // dialog could be shown.
                finishLogin();
                postError(activity.getString(R.string.mdxNetworkRestricted));
            }
        }

        private void postError(String errorMsg) {
            ServiceLocator2.getErrorBus().post(new ErrorInfo(errorMsg));
        }

        // The return value encodes the outcome: the message string after a successful connect, or
        // the caught exception. onPostExecute branches on that type.
        class NetworkCheckTask extends AsyncTask<String, Object, Object> {
        	
        	@Override
			protected Object doInBackground(String... params) {
				return checkNetwork(params);
			}
        	
            protected Object checkNetwork(String... errorMsgs) {
                URLConnection conn = null;
                try {
                    String url = OAuthConfig.buildLoginUrl(OAuthConfig.defaultDomain);
                    URL obj = new URL(url);
                    conn = obj.openConnection();
                    // Success only means a connection to the default domain's login URL could be
                    // opened; no response is read.
                    conn.connect();
                    return errorMsgs[0];
                } catch (Exception ex) {
                    Log2.error("CheckIfMDXNetWorkAvailable exception", ex.getLocalizedMessage(), ex);
                    return ex;
                } finally {
                    // The HTTP connection is closed in finally, on both the success and the
                    // failure path.
                    if (conn instanceof HttpURLConnection) {
                        ((HttpURLConnection) conn).disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(Object param) {
                if (param instanceof String) {
                    showAddAccountPrompt((String) param);
                } else if (param instanceof Exception) {
                    showNetworkRestricted();
                }
            }
        }
    };

    @Override
    public ActionResult execute() {

        // Without MDX ready, connector provisioning is skipped and the SAML wait starts at once.
        if (!AppState.getInstance().isMdxReady()) {
            showWaitDialog();
            return PENDING;
        }

        // use an existing account for the provisioned connectors, otherwise start the SAML flow
        new MDXConnectorsProvisionTask() {
            @Override
            protected void onPostExecute(MDXConnectors connectors) {
                onProvisioned(connectors);
            }

            protected void onProvisioned(MDXConnectors connectors) {
                // A stored account that matches the provisioned connectors is linked to them and
                // reused. Only when none matches does the SAML flow start.
                AccountModel existingAccount = ServiceLocator2.getAccountStore().findAccount(connectors);
                if (existingAccount == null) {
                    showWaitDialog();
                } else {
                    ServiceLocator2.getAccountStore().link(connectors, existingAccount);
                    handleSession(existingAccount, null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
        return PENDING;
    }

    private void showWaitDialog() {
        String prompt = activity.getString(R.string.mdx_please_wait);
        // Request code 2 here is the code that handleActivityResult forwards to this machine.
        waitDialog = new MdxDataSamlMachine(activity, 2, prompt, mdxListener);
        waitDialog.start();
    }

    final void resetMdxState() {
        waitDialog = null;
        // Besides dropping the machine, this locks the account manager before the user adds an
        // account by hand.
        ViewModels.getAccountManager().setLocked(true);
    }
}
