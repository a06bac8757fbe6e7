/*
 * Handles an incoming link or a show-queue request without a screen of its own, hands the work to
 * MainActivity and finishes. On create it stops when observeEditing holds false; otherwise it
 * registers on the event bus and branches on the intent action. A VIEW link is split into
 * subdomain, domain, top-level domain and a transaction id, which openTransaction matches first
 * against the current account and then against the account list. A match queues an OpenShareAction
 * on observeFolder and starts MainActivity, and no match sends the link out through routeLink.
 */
package com.bradarex.mobile.tablet.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.activities.AbstractBaseActivity;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.DismissEvent;
import com.bradarex.mvvm.account.IntentActionMessage;
import com.bradarex.mvvm.account.NavigationViewModel;
import com.bradarex.mvvm.account.UriNavigation;
import com.bradarex.mvvm.action.Action;
import com.bradarex.mvvm.action.OpenShareAction;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.share.ShareItemView;

import org.greenrobot.eventbus.Subscribe;

public class PendingTransactionActivity extends AbstractBaseActivity {
    /**
     * Fetched lazily by getController, so every use after the first shares one account manager.
     */
    private NavigationViewModel controller = null;
    /**
     * Set by handleDeepLink and read afterwards by openTransaction, dispatchTransaction and
     * routeLink, so it must be set before they run.
     */
    private Uri pendingUri = null;
    private String transactionId = null;

    private NavigationViewModel getController() {
        if (this.controller == null) {
            this.controller = ViewModels.getAccountManager();
        }

        return this.controller;
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Bus registration and intent handling happen only when nothing is in progress; otherwise
        // the dialog from blockIfActionInProgress finishes the activity from its button.
        if (!this.blockIfActionInProgress()) {
            ServiceLocator2.getEventBus().register(this);
            Intent intent = this.getIntent();
            if ("android.intent.action.VIEW".equals(intent.getAction())) {
                this.handleDeepLink(intent.getData());
            } else if (intent.getAction().equalsIgnoreCase(IntentActionMessage.showQueueAction)) {
                // If no account matches the extra's id, nothing is queued and the activity stays
                // open.
                this.switchToAccount(intent.getStringExtra(IntentActionMessage.accountKey));
            }

        }
    }

    /**
     * Each stored id is lowercased but accountId is compared as given, so accountId must already
     * be lower case to match. The first match queues an Action whose execute calls showQueue, then
     * starts MainActivity and finishes.
     */
    private void switchToAccount(final String accountId) {
        AccountModel[] accounts = this.getController().getDataSource().getAccounts();
        if (accounts.length > 0) {
            for (int i = 0; i < accounts.length; ++i) {
                if (accounts[i].getId3().toLowerCase().equals(accountId)) {
                    this.getController().observeFolder().set(new Action() {
                        @Override
                        public String getId() {
                            return accountId;
                        }

                        @Override
                        public void execute(AccountModel account) {
                            ViewModels.getAccountManager().showQueue();
                        }
                    });
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(268435456);
                    this.startActivity(intent);
                    this.finish();
                    break;
                }
            }

        }
    }

    /**
     * Example: host a.b.example.com splits into [a, b, example, com]; the loop runs for i = 0 and
     * 1, giving subdomain "a.b", domain "example" and top-level domain "com". A path ending in
     * d-42 gives transaction id "42".
     */
    private void handleDeepLink(Uri uri) {
        this.pendingUri = uri;
        if (this.pendingUri == null) {
            Log2.debug("PendingTransaction", "Launching without a link");
            this.finish();
        } else {
            // The host is split into subdomain, domain and top-level domain
            String[] hostParts = this.pendingUri.getHost().split("\\.");
            StringBuilder builder = new StringBuilder();

            // Joins every label but the last two; i < length - 3 puts a dot between joined labels
            // but not after the last one.
            for (int i = 0; i < hostParts.length - 2; ++i) {
                builder.append(hostParts[i]);
                if (i < hostParts.length - 3) {
                    builder.append(".");
                }
            }

            this.transactionId = this.pendingUri.getLastPathSegment();
            // replace removes every occurrence of "d-", not only a leading one.
            if (this.transactionId != null && this.transactionId.contains("d-")) {
                this.transactionId = this.transactionId.replace("d-", "");
            }

            this.openTransaction(builder.toString(), hostParts[hostParts.length - 2], hostParts[hostParts.length - 1]);
        }
    }

    /**
     * Returns true and shows a dialog whose single button finishes this activity when
     * observeEditing holds false; returns false when it holds true.
     */
    private boolean blockIfActionInProgress() {
        NavigationViewModel viewModel = this.getController();
        boolean idle = viewModel.observeEditing().getValue();
        if (!idle) {
            DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PendingTransactionActivity.this.finish();
                }
            };
            UiUtils.showDialog(this, this.getString(R.string.strSharefile), this.getString(R.string.strActionInProgress), this.getString(R.string.strOK), finishListener, null, null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The current account wins when its domain equals the subdomain ignoring case, and no switch
     * is marked. Otherwise the first listed account with that domain is used, with
     * setSwitchingAccount(true) when its id differs from the current one or there is no current
     * id. With no match the link goes to routeLink.
     */
    private void openTransaction(String subdomain, String domain, String topLevelDomain) {
        String currentId = ServiceLocator2.getAccountStore().getCurrentAccountId();
        AccountModel current;
        if (currentId != null) {
            current = ServiceLocator2.getAccountStore().getAccount(currentId);
            if (current != null && current.getDomain().equalsIgnoreCase(subdomain)) {
                this.dispatchTransaction(new OpenShareAction(currentId, subdomain, this.transactionId, this.pendingUri.toString(), domain, topLevelDomain, false), current);
                return;
            }
        }

        AccountModel[] accounts = this.getController().getDataSource().getAccounts();
        if (accounts.length > 0) {
            for (int i = 0; i < accounts.length; ++i) {
                if (accounts[i].getDomain().toLowerCase().equals(subdomain.toLowerCase())) {
                    if (!accounts[i].getId3().equalsIgnoreCase(currentId)) {
                        NavigationViewModel accountManager = ViewModels.getAccountManager();
                        accountManager.setSwitchingAccount(true);
                    }

                    this.dispatchTransaction(new OpenShareAction(accounts[i].getId3(), subdomain, this.transactionId, this.pendingUri.toString(), domain, topLevelDomain, false), accounts[i]);
                    return;
                }
            }
        }

        this.routeLink();
    }

    /**
     * The account context is set before the action is queued, so both are in place when
     * MainActivity is started.
     */
    private void dispatchTransaction(OpenShareAction action, AccountModel account) {
        ServiceLocator2.getAccountContext().setAccount(account);
        this.getController().observeFolder().set(action);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(268435456);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    protected void onDestroyImpl() {
        ServiceLocator2.getEventBus().unregister(this);
        super.onDestroyImpl();
    }

    @Subscribe
    public void onEvent(ShareItemView event) {
        this.startActivity(event.target.createIntent());
    }

    /**
     * Opens the link in a custom tab when possible and posts DismissEvent; otherwise posts a
     * UriNavigation whose completion posts DismissEvent. The activity finishes in both cases.
     */
    private void routeLink() {
        if (AppUtils.openCustomTab(this, this.pendingUri)) {
            ServiceLocator2.getEventBus().post(new DismissEvent());
        } else {
            UriNavigation.Completion completion = new UriNavigation.Completion() {
                @Override
                public void onComplete() {
                    ServiceLocator2.getEventBus().post(new DismissEvent());
                }
            };
            UriNavigation navigation = new UriNavigation(this.pendingUri, completion);
            ServiceLocator2.getEventBus().post(navigation);
        }

        this.finish();
    }
}
