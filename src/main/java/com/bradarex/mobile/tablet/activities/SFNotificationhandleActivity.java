/*
 * Opens the screen a push notification points to: onCreated binds an account listener and keeps
 * the intent extras, and onResumed either shows a blocking dialog (no account, busy, offline) or
 * calls handleNotification. handleNotification checks the extras and the account, then routes by
 * NotificationType to a shared item, a workflow or a folder. Each route queues an action on the
 * account manager's action queue, starts MainActivity, cancels the notification and finishes.
 * Workflow and folder routes may first fetch data asynchronously, and a fetch error goes to
 * showError, which also opens MainActivity and finishes. The stopped flag, set in onPaused and
 * cleared in onResumed, is what uiRunner reports.
 */
package com.bradarex.mobile.tablet.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.DispatchingListener;
import com.pelvaro.binding.observable.Dispatcher;
import com.pelvaro.sharefile.api.models.SFWorkflow;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.applock.AppLockMonitor;
import com.bradarex.mobile.services.ShareFileMessagingService;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ViewButtonMessage;
import com.bradarex.mvvm.action.NavigateToParentAction;
import com.bradarex.mvvm.action.OpenDetailsAction;
import com.bradarex.mvvm.action.OpenShareAction;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.workflow.WorkflowItemImpl;

import java.net.URI;

public class SFNotificationhandleActivity extends SFEntryPointActivity {

    private static final String TAG = SFNotificationhandleActivity.class.getSimpleName();


	/**
	 * Intent extras captured in onCreated; when null, onResumed finishes the activity and
	 * handleNotification logs and returns.
	 */
	private Bundle extras = null;

    // Delivers listener callbacks on the UI thread while the activity is not paused
    protected final Dispatcher uiRunner = new Dispatcher() {

        // Reports the stopped flag rather than the calling thread, so callbacks count as on-thread
        // only while the activity is resumed.
        @Override
        public boolean isOnThread() {
            return !stopped;
        }

        @Override
        public void post(Runnable r) {
            // runOnUiThread runs r at once when already on the UI thread, otherwise queues it to
            // the UI thread.
            runOnUiThread(r);
        }
    };

	/**
	 * Calls handleNotification whenever the current account value is dispatched through uiRunner;
	 * onResumed relies on this path when the account is stale.
	 */
	private void waitForAccount() {

		ViewModels.getAccountManager().getCurrentAccount().bindDispatched(new DispatchingListener<AccountModel>(uiRunner) {

			@Override
			public void onDispatched(AccountModel newValue, AccountModel oldValue) {
				handleNotification();
			}
		});

	}

	/**
	 * Used by the login-required and offline dialogs: sends the user to MainActivity before
	 * closing this activity.
	 */
	private DialogInterface.OnClickListener openMainOnClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			openMainActivity();
			finish();
		}
	};

	/**
	 * Used by the action-in-progress dialog: closes this activity without opening MainActivity.
	 */
	private DialogInterface.OnClickListener finishOnClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	/**
	 * Validates the payload, then dispatches on NotificationType; a type not listed falls to the
	 * default branch, which does nothing and leaves the activity open.
	 */
	private void handleNotification() {

		if(extras == null || !extras.containsKey("NotificationType")){
			Log2.errorWithThrowable(TAG, new Exception("No bundle on Push notification!"));
			return;
		}

		// Check to see if notification received was for this user or not.
		String accId = ViewModels.getAccountManager().getCurrentAccount().getValue().getId();
		// The comparison ignores case, so an AccountId of "ABC" matches a current id of "abc"; a
		// missing AccountId never matches and takes this branch.
		if(!accId.equalsIgnoreCase(extras.getString("AccountId"))) {
            Log2.errorWithThrowable(TAG, new Exception("notification not for user, should not happen as we clear out notifications when account switches"));
            openMainActivity();
            finish();
			return;
		}

		String notificationType = extras.getString("NotificationType");

		// containsKey passes when the key maps to null, so the value is checked again here.
		if(notificationType == null) {
            Log2.errorWithThrowable(TAG, new Exception("Invalid notification received"));
			return;
		}

		switch(notificationType){
			case "ItemShared":
				showSharedItem(ViewModels.getAccountManager().getCurrentAccount().getValue(), extras);
			break;

			// The four workflow types share openWorkflow and differ only in the analytics event;
			// the event is tracked right after the asynchronous fetch starts, not when it
			// completes.
			case "WorkflowCompleted":
				openWorkflow(ViewModels.getAccountManager().getCurrentAccount().getValue(), extras);
				ServiceLocator2.getNotificationAnalytics().trackWorkflowCompletedOpened();
			break;

			case "WorkflowRejected":
				openWorkflow(ViewModels.getAccountManager().getCurrentAccount().getValue(), extras);
				ServiceLocator2.getNotificationAnalytics().trackWorkflowRejectedOpened();
			break;

			case "WorkflowInitiated":
				openWorkflow(ViewModels.getAccountManager().getCurrentAccount().getValue(), extras);
				ServiceLocator2.getNotificationAnalytics().trackWorkflowInitiatedOpened();
			break;

			case "WorkflowChangeRequested":
				openWorkflow(ViewModels.getAccountManager().getCurrentAccount().getValue(), extras);
				ServiceLocator2.getNotificationAnalytics().trackWorkflowChangeRequestedOpened();
			break;

			case "RequestedFileUploaded":
				openParentFolder(ViewModels.getAccountManager().getCurrentAccount().getValue(), extras);
				ServiceLocator2.getNotificationAnalytics().trackRequestedFileUploadedOpened();
			break;

			default:
			break;
		}
	}

	/**
	 * Prefers ParentFolderUri from the payload; without it, fetches the item named by FileUri and
	 * navigates to that item's parent instead. Either way navigation goes through
	 * navigateToFolder, and a fetch failure goes to showError.
	 */
	private void openParentFolder(final AccountModel account, final Bundle bundle){
		String parentUri = bundle.getString("ParentFolderUri");

		if(parentUri == null) {
			String fileUri = bundle.getString("FileUri");
			URI fileUriObject = URI.create(fileUri);
            ServiceLocator2.getItemService().getItem(
				account,
				fileUriObject,
				(String) null,
				new ResultCallback<ItemViewModel>() {

					@Override
					public void onSuccess(ItemViewModel item) {
						String parent = item.getItem().getParentUri().toString();
						NavigateToParentAction action = new NavigateToParentAction(account.getId(), parent);
						navigateToFolder(action, bundle);
					}

					@Override
					public void onError(int HttpErrorCode, String msg, Exception ex) {
						Log2.errorWithThrowable(TAG, ex);
						showError(ex);
					}
				}
			);
		} else {
			NavigateToParentAction action = new NavigateToParentAction(account.getId(), parentUri);
			navigateToFolder(action, bundle);
		}
	}

	/**
	 * Shared tail for folder navigation: queue the action, bring up MainActivity, remove the
	 * notification and close this activity.
	 */
	private void navigateToFolder(
		NavigateToParentAction action,
		Bundle bundle
	){
		ViewModels.getAccountManager().getActionQueue().dispatch(action);

		openMainActivity();
		String notificationTag = bundle.getString("NotificationTag");
		NotificationManager notificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// NotificationManager.cancel removes only a notification posted with this same tag and id
		// pair.
		notificationMgr.cancel(notificationTag,3102012);

		finish();
	}

	/**
	 * Builds an OpenShareAction from the payload fields. The account argument is used only to
	 * build a share URI when ShareUrl is absent, while the action takes its account id from the
	 * bundle's AccountId.
	 */
	private void showSharedItem(
		final AccountModel account,
		final Bundle bundle
	){
			String accountId = bundle.getString("AccountId");
			String subdomain = bundle.getString("Subdomain");
			String domain = bundle.getString("Domain");
			String sharealias = bundle.getString("ShareAlias");
			String controlplane = bundle.getString("ControlPlane");
			String shareUri = bundle.getString("ShareUrl");
			// Check and see if opened with a notification tag. If yes, clear the notification since notification was clicked
			String notificationTag = bundle.getString("NotificationTag");
			// Bundle.getBoolean returns false when IsRequest is absent, so such payloads are
			// tracked and opened as shares.
			boolean isRequest = bundle.getBoolean("IsRequest");

			// check to see if there was a share uri sent. If there was not, create one
			if(shareUri == null){
				shareUri = ShareFileMessagingService.buildShareUri(account, sharealias).toString();
			}

			if(isRequest)
				ServiceLocator2.getNotificationAnalytics().trackRequestOpened();
			else
				ServiceLocator2.getNotificationAnalytics().trackShareOpened();
			
			OpenShareAction action = new OpenShareAction(accountId, subdomain, sharealias, shareUri, domain, controlplane, isRequest);
			ViewModels.getAccountManager().getActionQueue().dispatch(action);
			openMainActivity();
			NotificationManager notificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationMgr.cancel(notificationTag,3102012);
			finish();
	}

	/**
	 * Fetches the workflow named by WorkFlowId, wraps it in WorkflowItemImpl and queues an
	 * OpenDetailsAction for it. The notification is cancelled only on success; an error goes to
	 * showError.
	 */
	private void openWorkflow(
		final AccountModel account,
		final Bundle bundle
	){
		String workflowId = bundle.getString("WorkFlowId");
        ServiceLocator2.getItemService().getWorkflow(account, workflowId, new ResultCallback<SFWorkflow>() {
            @Override
            public void onSuccess(SFWorkflow workflow) {
                WorkflowItemImpl workflowModel = new WorkflowItemImpl(workflow);
                OpenDetailsAction action = new OpenDetailsAction(account.getId(), workflowModel);
                ViewModels.getAccountManager().getActionQueue().dispatch(action);
                openMainActivity();
                String notificationTag = bundle.getString("NotificationTag");
                NotificationManager notificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationMgr.cancel(notificationTag, 3102012);
                finish();
            }

            @Override
            public void onError(int HttpErrorCode, String msg, Exception ex) {
                Log2.errorWithThrowable(TAG, ex);
                showError(ex);
            }
        });
	}

	/**
	 * Posts a short ViewButtonMessage on the message bus with the text b_2.a returns for the
	 * exception and the unknown-error string, then opens MainActivity and finishes, so a failed
	 * fetch still ends in the main screen.
	 */
	private void showError(Exception ex) {
		String errorMessageFromServer = com.pelvaro.sharefile.api.f.b_2.a(
			ex,
			ServiceLocator2.getAppResources().getString(AppResources.MessageKey.UNKNOWN_ERROR_WITH_PERIOD)
		);

		ViewButtonMessage viewButtonMessage = new ViewButtonMessage(
			null,
			errorMessageFromServer,
			Toast.LENGTH_SHORT
		);

		ServiceLocator2.getMessageBus().post(viewButtonMessage);
		openMainActivity();
		finish();
	}

	private void openMainActivity(){
		Intent intent = new Intent(this, MainActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the activities
		// above it are cleared rather than a new copy being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Starts an account refresh if the current account is stale.
	 */
	@Override
	protected void onActivityReady() {
		if(ViewModels.getAccountManager().getCurrentAccount().isStale())
			ViewModels.getAccountManager().refreshAccount();
	}

	@Override
	protected void onCreated(Bundle savedInstanceState) {
		super.onCreated(savedInstanceState);

		Log2.info(TAG,"Handling push notification");

		waitForAccount();

		// Stored for handleNotification and for the null check in onResumed.
		extras = getIntent().getExtras();

		setContentView(R.layout.notification_handle_activity);
	}

	/**
	 * stopped is set after the helper pauses, so uiRunner stops counting as on-thread from here
	 * until the next onResumed.
	 */
	@Override
	protected void onPaused() {
		mainHelper.pause();
		stopped = true;
		super.onPaused();
	}

	/**
	 * The checks run in order and the first one that fails shows a non-cancelable dialog: no
	 * accounts, then a busy account manager, then offline. For example, an offline device with one
	 * idle account gets the offline dialog, whose OK opens MainActivity.
	 */
	@Override
	protected void onResumed() {
		super.onResumed();
		stopped = false;
        mainHelper.resume();
		if(this.extras == null) {
			finish();
		} else {
			if (ViewModels.getAccountManager().getAccountCount().getValue().intValue() == 0) {
                showLoginRequiredDialog(this);
            } else if (!ViewModels.getAccountManager().getIdleState().getValue()) {
                // No in-progress dialog is shown while the app lock covers this activity, which
                // then stays open with nothing shown.
                if (!AppLockMonitor.isActivityLocked(this))
                    showActionInProgressDialog(this);
            } else if (!ViewModels.getConnectionState().getOnlineState().getValue()) {
                showOfflineDialog(this);
            } else {
                // backEnabled is cleared on first use, so this extra stale check runs once until
                // something sets the flag again.
                if (backEnabled) {
                    backEnabled = false;
                    if (ViewModels.getAccountManager().getCurrentAccount().isStale())
                        ViewModels.getAccountManager().refreshAccount();
                }

                // With a stale account, handling is left to the listener bound in waitForAccount
                // rather than done here.
                if (!ViewModels.getAccountManager().getCurrentAccount().isStale())
                    handleNotification();
            }
		}
	}

	/**
	 * Unregisters mainHelper from the message bus before dropping the reference, and disposes
	 * uiRunner.
	 */
	@Override
	protected void onDestroyed() {
		ServiceLocator2.getMessageBus().unregister(mainHelper);
		mainHelper = null;
		uiRunner.dispose();
		super.onDestroyed();
	}

	/**
	 * mainHelper gets the result first. Otherwise a cancelled result finishes this activity, and
	 * the result is still passed to the superclass.
	 */
	@Override
	protected boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isHandled = false;

		if (mainHelper.handleActivityResult(requestCode, resultCode, data)) {
			isHandled = true;
		} else {
			if(resultCode == Activity.RESULT_CANCELED) {
				finish();
			}

			isHandled = super.handleActivityResult(requestCode, resultCode, data);
		}

		return isHandled;
	}

	/**
	 * Each of these dialogs is non-cancelable with a single OK button, so the listener passed in
	 * is the only way out.
	 */
	private void showLoginRequiredDialog(Context context){
		com.bradarex.mobile.view.UiUtils.showNonCancelableDialog(
			context,
			getString(R.string.strSharefile),
			getString(R.string.strPleaseLoginToAnAccountAndRetryWithPeriod),
			getString(R.string.strOK),
			openMainOnClick,
			null,
			null
		);
	}

	private void showActionInProgressDialog(Context context){
		com.bradarex.mobile.view.UiUtils.showNonCancelableDialog(
			context,
			getString(R.string.strSharefile),
			getString(R.string.strActionInProgressNotification),
			getString(R.string.strOK),
			finishOnClick,
			null,
			null
		);
	}

	private void showOfflineDialog(Context context){
		com.bradarex.mobile.view.UiUtils.showNonCancelableDialog(
			context,
			getString(R.string.strSharefile),
			getString(R.string.strNotificationOffline),
			getString(R.string.strOK),
			openMainOnClick,
			null,
			null
		);
	}
}
