/*
 * Re-authenticates an existing account through MDX SAML for a ScopedItemViewModel flow. execute
 * starts a SAML machine seeded with the flow's current account. Activity results with request code
 * 2 reach the machine while it exists. The SAML session is accepted only when its id matches the
 * flow's account id, ignoring case. It then goes through handleSession, and when ready its
 * credentials are refreshed and it replaces the flow's view model. A failure, an id mismatch, an
 * unexpected result or a cancelled PIN setup each end with flow.run().
 */
package com.bradarex.mobile.action;

import android.app.Activity;
import android.content.Intent;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.mdx.MdxDataSamlMachine;
import com.bradarex.mobile.mdx.MdxSamlListener;
import com.bradarex.mobile.shared.g.SamlResult;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.account.ScopedItemViewModel;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.viewmodel2.SessionAccountViewModel;

public class MdxSelectUserAction extends EnforcePinPassAction implements ActivityResultAction {
    // Holds the account to update
    private final ScopedItemViewModel flow;
    /**
     * Created in startUserSelection and cleared in onSamlFailure. While null, activity results end
     * the flow with FAILED.
     */
    private MdxDataSamlMachine progressDialog = null;

    public MdxSelectUserAction(final Activity activity, final ScopedItemViewModel flow) {
        super(activity);
        this.flow = flow;
    }

    /* Handle action execution */
	@Override
	public ActionResult execute() {
        return startUserSelection();
	}

    private ActionResult startUserSelection() {
        String prompt = activity.getString(R.string.mdx_please_wait);
        progressDialog = new MdxDataSamlMachine(activity, 2, prompt, new MdxSamlListener() {
            @Override
            public void onSamlSuccess(SessionAccountViewModel session) {
                // A session for a different user is sent through the failure path with
                // UserNotLoggedInWorxHome, so the message names the flow's user.
                if (!session.getId3().equalsIgnoreCase(flow.viewModel.getId3())) {
                    onSamlFailure(SamlResult.UserNotLoggedInWorxHome);
                } else {
                    // Passing the current view model as the old account means handleSession runs
                    // PIN enforcement only when its auth type does not meet the account's policy.
                    handleSession(session, flow.viewModel);
                }
            }

            @Override
            public void onSamlFailure(SamlResult result) {
                Log2.debug("MDXSelectUserAction", "handleMDXSAMLFailure() " + result);
                // The flow is resumed before the error message is built and shown.
                flow.run();
                progressDialog = null;
                String errorMsg;
                switch (result) {
                    case ShareFileSAMLFailure:
                        errorMsg = activity.getResources().getString(R.string.mdx_sharefile_auth_failure);
                        break;
                    case UserNotLoggedInWorxHome:
                        // The mdx_user_not_logged string is used as a format with the flow user's
                        // name as its argument.
                        errorMsg = String.format(activity.getResources().getString(R.string.mdx_user_not_logged), flow.viewModel.getUserName());
                        break;
                    default:
                        errorMsg = activity.getResources().getString(R.string.mdx_cannot_get_saml);
                }
                // No dialog is shown on a finishing activity. Otherwise it is posted with
                // runOnUiThread.
                if (!activity.isFinishing()) {
                    final String finalMsg = errorMsg;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.showDialog(activity, activity.getString(R.string.strSharefile), finalMsg, null, null, null, null);
                        }
                    });
                }
            }
        });
        progressDialog.startWithSession(flow.viewModel);
        return PENDING;
    }

    @Override
    public ActionResult handleActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // A result with no SAML machine running, or with a request code other than 2, resumes the
        // flow and reports FAILED.
        if (progressDialog == null) {
            flow.run();
            return FAILED;
        } else if (requestCode != 2) {
            flow.run();
            return FAILED;
        } else {
            progressDialog.onActivityResult(resultCode, data);
            return PENDING;
        }
    }

    @Override
    protected void onSessionReady(AccountModel a) {
        // Credentials are refreshed before the flow receives the updated account.
        refreshCredentials(a);
        flow.setViewModel(a);
    }

    @Override
    protected void onPinSetupDone() {
        flow.run();
    }
}
