/*
 * Turns events posted on the application event bus into UI work for one SFEntryPointActivity:
 * dialogs, activity launches, a notification and a widget broadcast. The constructor registers the
 * handler with the bus. Each @Subscribe method runs on the main thread and picks a fragment,
 * intent or action for its event type. pause() and resume() set the paused flag, which many
 * handlers check and which also gates showDialog and dismissDialogFragment, so events that arrive
 * while paused are dropped instead of queued; survey messages are the only ones stored for later.
 * Launches that expect a result record either pendingResultHandler or currentAction, and
 * handleActivityResult, which the activity must call from its own result callback, hands the
 * result to whichever one was recorded. Most dialogs share the tag "DIALOG", so showing one
 * normally dismisses the one before it; auth dialogs use "clientAuthDialog" and open-options
 * dialogs use "modal".
 */
package com.bradarex.mobile.tablet.activities.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Toast;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.Dispatcher;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.AppDialogFragment;
import com.bradarex.mobile.action.AccountLoginAction;
import com.bradarex.mobile.action.Action;
import com.bradarex.mobile.action.ActivityResultAction;
import com.bradarex.mobile.action.AddAccountAction;
import com.bradarex.mobile.action.MdxAddAccountAction;
import com.bradarex.mobile.action.MdxSelectUserAction;
import com.bradarex.mobile.action.ReLoginAction;
import com.bradarex.mobile.action.UploadFromSAFAction;
import com.bradarex.mobile.action.UploadTempFileForEditingAction;
import com.bradarex.mobile.action.TakePhotoAndUploadAction.PhotoCaptureAction;
import com.bradarex.mobile.action.TakePhotoAndUploadAction.VideoCaptureAction;
import com.bradarex.mobile.dialogs.AccountSettingsFragment;
import com.bradarex.mobile.dialogs.HomeScreenHelpFragment;
import com.bradarex.mobile.dialogs.HomeScreenSettingsFragment;
import com.bradarex.mobile.dialogs.PasscodeResultListener;
import com.bradarex.mobile.dialogs.PasscodeSettingsDialog;
import com.bradarex.mobile.dialogs.RecordAudioFragment;
import com.bradarex.mobile.dialogs.VerifyPasscodeFragment;
import com.bradarex.mobile.dialogs.VerifyPinFragment;
import com.bradarex.mobile.dialogs.VideoPlaybackFragment;
import com.bradarex.mobile.applock.AppLockMonitor;
import com.bradarex.mobile.PendingIntentFactory;
import com.bradarex.mobile.mdxConnectors.MDXConnectors;
import com.bradarex.mobile.mdxConnectors.MDXConnectorsProvisionTask;
import com.bradarex.mobile.mdxmigration.MigrationBaseActivityImpl;
import com.bradarex.mobile.mirgrate.citrix.CitrixMigrationActivity;
import com.bradarex.mobile.shared.g.SamlSession;
import com.bradarex.mobile.shared.g.SamlTokenParser;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.FolderShortcutConfigureActivity;
import com.bradarex.mobile.tablet.activities.PendingTransactionActivity;
import com.bradarex.mobile.tablet.activities.SFEntryPointActivity;
import com.bradarex.mobile.tablet.activities.SFGenericUploadToActivity;
import com.bradarex.mobile.tablet.activities.SFNotificationhandleActivity;
import com.bradarex.mobile.tablet.activities.VersionActivity;
import com.bradarex.mobile.tablet.upload.ContentViewerFragment;
import com.bradarex.mobile.tablet.upload.NpsSurveyFragment;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.fileactions.FileActions;
import com.bradarex.mobile.v3.fragments.AddUserDialogFragment;
import com.bradarex.mobile.v3.fragments.CheckInDialogFragment;
import com.bradarex.mobile.v3.fragments.ContactsPickerFragment;
import com.bradarex.mobile.v3.fragments.CreateConnectorFragment;
import com.bradarex.mobile.v3.fragments.CreateFolderFragment;
import com.bradarex.mobile.v3.fragments.CreateNoteFragment;
import com.bradarex.mobile.v3.fragments.FolderDetailsDialogFragment;
import com.bradarex.mobile.v3.fragments.InitiateWorkflowDialogFragment;
import com.bradarex.mobile.v3.fragments.ItemDialogFragment;
import com.bradarex.mobile.v3.fragments.OpenOptionsDialog;
import com.bradarex.mobile.v3.fragments.OpenShareDialog;
import com.bradarex.mobile.v3.fragments.CreateDocumentFragment;
import com.bradarex.mobile.v3.fragments.RequestFileDialog;
import com.bradarex.mobile.v3.fragments.RequestFileOptionsDialog;
import com.bradarex.mobile.v3.fragments.MaoConfirmationDialog;
import com.bradarex.mobile.v3.fragments.ReuploadDialog;
import com.bradarex.mobile.v3.fragments.SFGenericQueueFragment;
import com.bradarex.mobile.v3.fragments.ShareFragment;
import com.bradarex.mobile.v3.fragments.ShareOptionsFragment;
import com.bradarex.mobile.v3.fragments.ShareWebFragment;
import com.bradarex.mobile.v3.fragments.UploadOtherFragment;
import com.bradarex.mobile.v3.fragments.WorkflowTypeDialogFragment;
import com.bradarex.mobile.v3.fragments.FileDetailsFragment;
import com.bradarex.mobile.v3.fragments.NoteViewerDialogFragment;
import com.bradarex.mobile.v3.fragments.OpenInDialogFragment;
import com.bradarex.mobile.view.LockTimeoutDialog;
import com.bradarex.mobile.view.PasscodeTimeoutDialog;
import com.bradarex.mobile.view.SortOptionsDialog;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mobile.widget.FolderShortcutWidgetProvider;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ActivityResultNavigation;
import com.bradarex.mvvm.account.BaseViewModel;
import com.bradarex.mvvm.account.ConfirmDialogMessage;
import com.bradarex.mvvm.account.DismissEvent;
import com.bradarex.mvvm.account.EditFileNavigation;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.account.ErrorMessage;
import com.bradarex.mvvm.account.ItemActionBase;
import com.bradarex.mvvm.account.ItemDialogMessage;
import com.bradarex.mvvm.account.ItemMessage;
import com.bradarex.mvvm.account.ItemSourceMessage;
import com.bradarex.mvvm.account.ItemSourceRequest;
import com.bradarex.mvvm.account.ItemTypeMessage;
import com.bradarex.mvvm.account.MdxMigrationMessage;
import com.bradarex.mvvm.account.NpsSurveyMessage;
import com.bradarex.mvvm.account.PairNavigation;
import com.bradarex.mvvm.account.PickMediaNavigation;
import com.bradarex.mvvm.account.RefreshMessage;
import com.bradarex.mvvm.account.ScopedItemViewModel;
import com.bradarex.mvvm.account.FolderSelectionMessage;
import com.bradarex.mvvm.account.ItemChooserAction;
import com.bradarex.mvvm.account.ShareDetailMessage;
import com.bradarex.mvvm.account.ShareLinkMessage;
import com.bradarex.mvvm.account.FileNameMessage;
import com.bradarex.mvvm.account.ShowProgressMessage;
import com.bradarex.mvvm.account.SideMenuNavigation;
import com.bradarex.mvvm.account.TextMessage;
import com.bradarex.mvvm.account.ViewChangeMessage;
import com.bradarex.mvvm.account.ConnectorMessage;
import com.bradarex.mvvm.account.RetryMessage;
import com.bradarex.mvvm.account.FileFlagMessage;
import com.bradarex.mvvm.account.FileDetailMessage;
import com.bradarex.mvvm.account.BooleanMessage;
import com.bradarex.mvvm.account.SettingsMessage;
import com.bradarex.mvvm.account.DialogDataMessage;
import com.bradarex.mvvm.account.TargetMessage;
import com.bradarex.mvvm.account.SignOutMessage;
import com.bradarex.mvvm.account.IntentActionMessage;
import com.bradarex.mvvm.account.AboutMessage;
import com.bradarex.mvvm.account.LogoutMessage;
import com.bradarex.mvvm.account.NamedToggleEvent;
import com.bradarex.mvvm.account.StringPairEvent;
import com.bradarex.mvvm.account.ItemEvent;
import com.bradarex.mvvm.account.EmptyEvent;
import com.bradarex.mvvm.account.ItemNavigation;
import com.bradarex.mvvm.account.UriNavigation;
import com.bradarex.mvvm.browse.EmptyHandler;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.contacts.ContactsPickerRequest;
import com.bradarex.mvvm.editing.EditResultHandler;
import com.bradarex.mvvm.DateFormats.FormatMarker;
import com.bradarex.mvvm.file.FileOpenOptions;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.group.ItemGroup;
import com.bradarex.mvvm.migration.MigrationPromptBase;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.action.RemoveItemAction;
import com.bradarex.mvvm.account2.ProgressDialogController;
import com.bradarex.mvvm.model.RecordKey;
import com.bradarex.mvvm.intents.ActivityIntentProvider;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sharing.EmptyShareState;
import com.bradarex.mvvm.sharing.ShareAccountHolder;
import com.bradarex.mvvm.sharing.ShareScreenHolder;
import com.bradarex.mvvm.sharing.ShareStateHolder;
import com.bradarex.mvvm.sharing.ShareViewModel;
import com.bradarex.mvvm.player.VideoPlayerOpenedEvent;
import com.bradarex.mvvm.player.VideoPlayerViewModel;
import com.bradarex.mvvm.workflow.ItemClickedEvent;
import com.bradarex.mvvm.workflow.ItemSelectedEvent;
import com.bradarex.mvvm.workflow.WorkflowItem;
import com.bradarex.saf.CredentialsActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance is built per activity and holds references to it; the state below is touched only
 * from main-thread handlers, the Dispatcher and the activity's own lifecycle calls.
 */
public class MainCallbackHandler {

    /**
     * Starts true, so anything posted between construction and the first resume() is skipped by
     * the handlers that check it, and showDialog adds nothing in that window.
     */
    private boolean                          paused           = true;
    /**
     * Request waiting for an activity result from ItemEvent; handleActivityResult checks it before
     * currentAction and sets it back to null once the result is delivered.
     */
    private ActivityIntentProvider pendingResultHandler = null;
    /**
     * Action whose started activity may return a result; handleActivityResult keeps it until the
     * action returns a non-null ActionResult, so an action can receive several results in turn.
     */
    private ActivityResultAction             currentAction    = null;
    final   SFEntryPointActivity             activity;

    /**
     * Allows at most one network-error dialog at a time; set when an ErrorMessage dialog is shown
     * and cleared by either of its buttons or by cancelling it.
     */
    private boolean                            errorDialogShowing              = false;
    /**
     * Progress controller from the latest SettingsMessage; each new message replaces the
     * reference, and the earlier controller is not dismissed here.
     */
    private ProgressDialogController loader;
    /**
     * Dispatcher for binding callbacks: it reports being on its thread only while the handler is
     * resumed, and post() runs work through the activity's UI thread.
     */
    protected final Dispatcher uiCallback                    = new Dispatcher()
    {

        @Override
        public boolean isOnThread()
        {
            // Tied to the pause state rather than the current thread, so while paused callers see
            // false even when they are on the main thread.
            return !paused;
        }

        @Override
        public void post(Runnable r)
        {
            // activity is final and set once in the constructor; runOnUiThread runs r at once when
            // already on the UI thread and queues it otherwise.
            if (activity != null)
            {
                activity.runOnUiThread(r);
            }
        }
    };

    public MainCallbackHandler(SFEntryPointActivity activity) {
        this.activity = activity;

        // Registration happens in the constructor, so events may be delivered before resume() is
        // ever called; they then meet paused == true.
        ServiceLocator2.getEventBus().register(this);
    }

    /**
     * The request code comes back in handleActivityResult, where the result is routed.
     */
    private void launchActivity(final Intent intent, final int requestCode)
    {
        activity.startActivityForResult(intent,requestCode);
    }


    /**
     * Called from the activity's pause; from here on, most handlers drop their events and
     * showDialog does nothing.
     */
    public void pause()
    {
        this.paused = true;
    }

    /**
     * Called from the activity's resume; events dropped while paused are not replayed.
     */
    public void resume()
    {
        this.paused = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectorMessage navigation) {
        // Not gated by the paused flag, but showDialog itself adds nothing while paused; passing
        // true replaces any open "DIALOG" dialog.
        DialogFragment dialogFragment = FileDetailsFragment.newInstance(navigation.getConnector());
        showDialog(dialogFragment, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FolderSelectionMessage navigation) {
        // false keeps the dialog that is currently open, so the check-in dialog stacks on top of
        // it.
        showDialog(CheckInDialogFragment.newInstance(navigation.getFolder(), navigation.isAllowCreate()), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemNavigation navigation) {
        showNoteViewerDialog(navigation);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileDetailMessage navigation) {
        showOpenInViewerDialog(navigation);
    }

    private void showOpenInViewerDialog(FileDetailMessage navigation)
    {
        // Skipped while paused; when shown, the viewer gets its own tag, so it does not replace
        // the shared "DIALOG" dialog.
        if (!shouldSkipWhilePaused(navigation))
        {
            showTaggedDialog(OpenInDialogFragment.newInstance(navigation.getFile()), "open_in_viewer_dialog");
        }
    }

    private void showNoteViewerDialog(ItemNavigation navigation)
    {
        if (!shouldSkipWhilePaused(navigation))
        {
            showTaggedDialog(NoteViewerDialogFragment.newInstance(navigation.getItem()), "note_viewer_dialog");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileNameMessage navigation) {
        showContentViewerDialog(navigation);
    }

    private void showContentViewerDialog(FileNameMessage navigation)
    {
        if (!shouldSkipWhilePaused(navigation))
        {
            showTaggedDialog(ContentViewerFragment.newInstance(navigation.getFile(), navigation.getName(), navigation.getExtension()), "content_viewer_dialog");
        }
    }

    /**
     * Shows a dialog under its own tag, replacing any earlier fragment with that tag in the same
     * transaction, so at most one viewer per tag is open at a time.
     */
    private void showTaggedDialog(AppDialogFragment dialog, String tag)
    {
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        // Looked up before anything is added, so only an earlier instance with this tag is found
        // and removed.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        if (fragment != null)
        {
            fragmentTransaction.remove(fragment);
        }
        // Putting the transaction on the back stack means the back key pops the whole transaction,
        // removing the new dialog and bringing back any fragment it replaced.
        fragmentTransaction.addToBackStack(null);
        // DialogFragment.show with a transaction adds the dialog and commits the transaction
        // itself; a commit made after the activity saved its state throws, unlike the
        // commitAllowingStateLoss calls used elsewhere.
        dialog.show(fragmentTransaction, tag);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UriNavigation navigation) {
        // Works only while resumed; the web dialog is then shown with the plain show() and the
        // shared "DIALOG" tag, with no paused check of its own.
        dismissDialogFragment();
        DialogFragment dialogFragment = ShareWebFragment.newInstance(navigation);
        dialogFragment.show(activity.getFragmentManager(), "DIALOG");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DialogDataMessage navigation) {
        dismissDialogFragment();
        // Goes to the support fragment manager, which is separate from the framework manager
        // searched by dismissDialogFragment and dismissAllDialogs, so those calls do not find this
        // dialog.
        android.support.v4.app.DialogFragment dialogFragment = new SortOptionsDialog(navigation.getData());
        dialogFragment.show(activity.getSupportFragmentManager(), "DIALOG");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BooleanMessage navigation) {
        // true shows the lock-timeout dialog and false the passcode-timeout dialog, both through
        // the support manager and without a paused check.
        if (navigation.getValue())
        {
            android.support.v4.app.DialogFragment dialogFragment = new LockTimeoutDialog();
            dialogFragment.show(activity.getSupportFragmentManager(), "DIALOG");
        } else {
            android.support.v4.app.DialogFragment dialogFragment = new PasscodeTimeoutDialog();
            dialogFragment.show(activity.getSupportFragmentManager(), "DIALOG");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringPairEvent event) {
        // getViewModel returns null when no BrowseViewModel is registered; the event is then
        // ignored. A registered instance must be a FolderView or the cast throws.
        FolderView viewModel = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
        if (viewModel != null) {
            viewModel.showMessage(event.value, event.key);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamedToggleEvent event) {
        FolderView viewModel = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
        if (viewModel != null) {
            viewModel.setFlag(event.name, event.enabled);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyEvent event) {
        // The provision task runs on the shared thread pool with the activity as its argument;
        // onPostExecute and thus addMdxAccount run back on the main thread once it finishes.
        new MDXConnectorsProvisionTask()
        {

            @Override
            protected void onPostExecute(MDXConnectors _result)
            {
                MDXConnectors result = _result;
                addMdxAccount(result);
            }

            protected void addMdxAccount(MDXConnectors mdxConnectors)
            {
                // A null account means setup failed; it is logged and nothing is saved, and the
                // current account stays as it was.
                AccountModel account = ServiceLocator2.getMdxAccountService().setupMDXConnectorsAccount(mdxConnectors);
                if (account == null)
                {
                    Log2.errorWithThrowable(TAG, new Exception(
                        "MainCallbackHandler->MDXConnectorsProvisionTask Error setting setupMDXConnectorsAccount() == null"));
                } else {
                    ServiceLocator2.getMdxAccountService().saveConnectors(mdxConnectors, account);
                    // Connectors are saved before the new account becomes current, and the refresh
                    // runs after, so it works on the newly selected account.
                    ViewModels.getAccountManager().getCurrentAccount().set(account);
                    ServiceLocator2.getAccountRefresher().refresh();
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileFlagMessage navigation) {
        if (!shouldSkipWhilePaused(navigation))
        {
            // The file options are registered before the dialog is built so the dialog can look
            // them up from ViewModels when it is created.
            ViewModels.registerViewModel(FileOpenOptions.class, navigation.file);
            OpenOptionsDialog dialog = OpenOptionsDialog.newInstance(navigation.flag);
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragmentTheme);

            FragmentTransaction fragmentTransaction = activity.getFragmentManager()
                                                              .beginTransaction();
            // Tagged "modal", which dismissAuthAndModalDialogs looks for, and added without
            // dismissing the shared "DIALOG" dialog.
            fragmentTransaction.add(dialog, "modal");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemEvent input) {
        if (!shouldSkipWhilePaused(input))
        {
            try
            {
                // Stored before launching so handleActivityResult can route the result back to this
                // handler.
                this.pendingResultHandler = input.item;
                if (this.pendingResultHandler instanceof EditResultHandler)
                {
                    // Auto-refresh stays off while the editor is open. handleActivityResult turns it
                    // back on.
                    ViewModels.getAccountManager().getAutoRefresh().set(false);
                    if (((EditResultHandler) this.pendingResultHandler).getFileViewModel() != null)
                    {
                        new LoadEditOptionsTask((EditResultHandler) this.pendingResultHandler).execute();
                        return;
                    }
                }

                final Intent intent = this.pendingResultHandler.createIntent();
                final int requestCode = this.pendingResultHandler.getRequestCode();
                launchActivity(intent, requestCode);
            } catch (ActivityNotFoundException e)
            {
                // The request could not be launched, so it releases what it holds and is
                // forgotten, leaving handleActivityResult nothing to route.
                this.pendingResultHandler.cleanUp();
                this.pendingResultHandler = null;
                // showSnackbar is passed a null view here and a duration of 0.
                final String tempstring1 = ServiceLocator2.getResourceProvider().getString(R.string.strNoApplicationForFileType);
                AppUtils.showSnackbar((View) null, tempstring1, 0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EditFileNavigation navigation) {
        if (!shouldSkipWhilePaused(navigation))
        {
            // Editing runs as an upload-for-editing action through MainActivity; any other
            // SFEntryPointActivity throws a RuntimeException instead.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).executeAction(new UploadTempFileForEditingAction((MainActivity) activity, navigation.file));
            } else {
                throw new RuntimeException("not implemented");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SettingsMessage navigation) {
        if (!shouldSkipWhilePaused(navigation))
        {
            // A new controller is built from the event's settings each time and shown at once.
            loader = new ProgressDialogController(activity, navigation.getSettings());
            loader.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ErrorInfo info) {
        // Needs both the resumed state and AppUtils.canShowDialog; otherwise the error is dropped
        // and not shown later.
        if (!shouldSkipWhilePaused(info) && AppUtils.canShowDialog(activity))
        {
            String message  = info.errorText;
            if (info.getCause() != null && info.getCause() instanceof com.pelvaro.sharefile.api.f.m)
            {
                message = com.pelvaro.sharefile.api.f.b_2.a(info.getCause(), message);
            }
            UiUtils.showDialog(activity, activity.getString(R.string.strSharefile), message, activity.getString(R.string.strOK), null,
                               null, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyShareState navigation) {
        if (!shouldSkipWhilePaused(navigation))
        {
            // The share dialog relies on a ShareViewModel already in the ViewModels cache; when it
            // is missing, the error is logged and a generic ErrorInfo is posted, which the
            // ErrorInfo handler shows as an OK dialog.
            Object viewModel = ViewModels.getViewModel(ShareViewModel.class);
            if (viewModel == null)
            {
                Log2.errorWithThrowable("MainCallbackHandler", new Exception("Error ShareViewModel not found in cache."));
                ServiceLocator2.getEventBus().post(new ErrorInfo(activity.getString(R.string.strUnknownErrOccTryAgain)));
            } else {
                showDialog(new ShareFragment());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareAccountHolder navigation) {
        if (!shouldSkipWhilePaused(navigation))
        {
            // The account is registered as the ItemGroup view model before the options dialog is
            // shown, so the dialog can read it when it starts.
            ViewModels.registerViewModel(ItemGroup.class, navigation.getAccount());
            showDialog(new ShareOptionsFragment());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyHandler navigation) {
        if (!shouldSkipWhilePaused(navigation))
        {
            showDialog(new RequestFileOptionsDialog());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareScreenHolder navigation) {
        if (!shouldSkipWhilePaused(navigation))
        {
            // Screen values other than the two listed fall through and show nothing.
            switch (navigation.getScreen())
            {
                case TYPE_SELECTION:
                    // The type picker stacks on top of the open dialog (false), while the main
                    // screen replaces it.
                    showDialog(new WorkflowTypeDialogFragment(), false);
                    break;
                case MAIN_SCREEN:
                    showDialog(new InitiateWorkflowDialogFragment());
                    break;

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ContactsPickerRequest request) {
        if (!shouldSkipWhilePaused(request))
        {
            showDialog(new ContactsPickerFragment(request), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemSelectedEvent event) {
        if (!shouldSkipWhilePaused(event))
        {
            WorkflowItem item = event.getItem();
            if (item != null)
            {
                // Loading is set true before the call, and both the success and error paths set it
                // false again.
                ViewModels.getAccountManager().getLoading().set(true);
                item.loadDetails(new ResultCallback<String >()
                {
                    @Override
                    public void onSuccess(String targetUrl)
                    {
                        ViewModels.getAccountManager().getLoading().set(false);
                        // The link opens in a custom tab when AppUtils can do so; otherwise a
                        // UriNavigation is posted, which closes the shared dialog and shows the
                        // link in ShareWebFragment.
                        if (!AppUtils.openCustomTab(activity, Uri.parse(targetUrl))) {
                            ServiceLocator2.getEventBus().post(new UriNavigation(Uri.parse(targetUrl), null));
                        }
                    }

                    @Override
                    public void onError(int code, String message, Exception error)
                    {
                        // The base ResultCallback handling runs first, then loading is cleared; no
                        // dialog is shown from here.
                        super.onError(code, message, error);
                        ViewModels.getAccountManager().getLoading().set(false);
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ItemClickedEvent event) {
        if (!shouldSkipWhilePaused(event))
        {
            // Clears the browse view's preview before telling the user the workflow succeeded.
            clearPendingWorkflow();
            AppUtils.showSnackbarWithAction(null, ServiceLocator2.getStringResources().getString(R.string.strWorkflowSuccessMessage), 0, ServiceLocator2.getStringResources().getString(R.string.strView).toUpperCase(), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The snackbar's View action posts an ItemSelectedEvent with the same item,
                    // which goes through the handler above to load the details and open the link.
                    ServiceLocator2.getEventBus().post(new ItemSelectedEvent(event.getItem()));
                }
            });
        }
    }

    private void clearPendingWorkflow()
    {
        FolderView mFolderView =
            (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
        if(mFolderView!=null){
            // A null FolderView (no BrowseViewModel registered) is skipped; handleActivityResult
            // calls this after every pendingResultHandler result.
            mFolderView.getPreview().set(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScopedItemViewModel request) {
        if (!shouldSkipWhilePaused(request))
        {
            startAuthAction(request);
        }

    }

    private void resetIfCurrentAccount(AccountModel account)
    {
        // Does nothing when there is no current account; the ids are compared ignoring case, and
        // only a match clears the authenticated flag.
        if (!ViewModels.getAccountManager().getCurrentAccount().isEmpty()
                && account.getId().equalsIgnoreCase(ViewModels.getAccountManager().getCurrentAccount().get().getId()))
        {
            ViewModels.getAccountManager().setAuthenticated(false);
        }
    }

    // Asks the user to sign in again after the passcode settings of an account changed.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final PairNavigation navigation) {
        if (!shouldSkipWhilePaused(navigation))
        {
            String message = ServiceLocator2.getResourceProvider().getString(R.string.strPasscodeSettingsChanged);
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // The login starts only after the user taps OK in the dialog that cannot be
                    // cancelled; first is the account and second is passed to login with it.
                    new AccountLoginAction(activity)
                    {
                        @Override
                        protected void onLoginSuccess(AccountModel account)
                        {
                            saveAccount(account);
                            ViewModels.getAccountManager().switchAccount(account);
                        }

                        @Override
                        protected void onLoginCancelled()
                        {
                            // If the user cancels the login, the authenticated flag is cleared,
                            // but only when that account is the current one.
                            resetIfCurrentAccount(navigation.first);
                        }
                    }.login(navigation.first, navigation.second);
                }
            };
            // This dialog has only an OK button, so the user must go through the login flow
            // started by its listener.
            UiUtils.showNonCancelableDialog(activity, ServiceLocator2.getResourceProvider().getString(R.string.strSharefile), message,
                                            ServiceLocator2.getResourceProvider().getString(R.string.strOK), okListener, null, null);
        }
    }

    /**
     * currentAction is kept so handleActivityResult can hand the action its result. Accounts with
     * mdxEnabled use user selection; all others use re-login.
     */
    private void startAuthAction(ScopedItemViewModel request)
    {
        if (request.mdxEnabled)
        {
            currentAction = new MdxSelectUserAction(activity, request);
            currentAction.execute();
        } else {
            currentAction = new ReLoginAction(activity, request);
            currentAction.execute();
        }
    }

    /**
     * Builds the action for accounts with mdxEnabled; subclasses can override it to supply another
     * ActivityResultAction for that path.
     */
    protected ActivityResultAction createAddAccountAction(Activity activity, BaseViewModel navigation) {
        return new MdxAddAccountAction(activity, navigation);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseViewModel navigation) {
        if (!shouldSkipWhilePaused(navigation))
        {
            addAccount(navigation);
        }
    }

    private void addAccount(BaseViewModel navigation)
    {
        // Both paths store the action in currentAction before executing it, so any activity result
        // the action starts comes back to it through handleActivityResult.
        if (navigation.mdxEnabled)
        {
            Log2.debug("MainCallbackHandler", "MainActivity addAccount1");
            currentAction = createAddAccountAction(activity, navigation);
            currentAction.execute();
        } else {
            currentAction = new AddAccountAction(activity, navigation);
            Log2.debug("MainCallbackHandler", "MainActivity addAccount2");
            currentAction.execute();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemActionBase navigation) {
        if (!shouldSkipWhilePaused(navigation))
        {
            // Any earlier auth dialog is dismissed first, so only one "clientAuthDialog" fragment
            // is open at a time.
            dismissClientAuthDialog();
            // The fingerprint variants share the plain PIN and passcode fragments; auth types not
            // listed show nothing.
            switch (navigation.viewModel.observeAuthType().get())
            {
                case FINGERPRINT_PIN:
                case PIN:
                {
                    VerifyPinFragment dialog = VerifyPinFragment.newInstance(navigation.viewModel);
                    // The callback holds both the dialog and the event, so a successful check can
                    // run the pending navigation and an error can dismiss this dialog.
                    dialog.setCallback(createClientAuthCallback(dialog, navigation));
                    FragmentTransaction fragmentTransaction = activity.getFragmentManager()
                            .beginTransaction();
                    // Added with commitAllowingStateLoss, so a commit after the activity saved its
                    // state does not throw.
                    fragmentTransaction.add(dialog, "clientAuthDialog");
                    fragmentTransaction.commitAllowingStateLoss();
                    break;
                }
                case FINGERPRINT_PASSCODE:
                case PASSCODE:
                {
                    VerifyPasscodeFragment dialog = VerifyPasscodeFragment.newInstance(navigation.viewModel);
                    dialog.setCallback(createClientAuthCallback(dialog, navigation));
                    FragmentTransaction fragmentTransaction = activity.getFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.add(dialog, "clientAuthDialog");
                    fragmentTransaction.commitAllowingStateLoss();
                    break;
                }
            }
        }
    }

    protected void openVersionActivity()
    {
        Intent intent = new Intent(this.activity, VersionActivity.class);
        // Uses the activity's own launchActivity, not the private one here, so no request code is
        // recorded for this launch.
        this.activity.launchActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SideMenuNavigation navigation)
    {
        if (!shouldSkipWhilePaused(navigation))
        {
            // Account settings and queue replace the shared dialog; help and feedback opens
            // VersionActivity. Other screens do nothing.
            switch (navigation.screen)
            {
                case ACCOUNT_SETTINGS:
                {
                    showDialog(AccountSettingsFragment.newInstance(navigation.context));
                    break;
                }
                case QUEUE:
                {
                    showDialog(new SFGenericQueueFragment());

                    break;
                }
                case HELP_FEEDBACK:
                {
                    openVersionActivity();
                    break;
                }
            }
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ViewChangeMessage navigation) {
        // Handled without a paused check; showDialog still adds nothing while paused. The folder
        // details dialog replaces the open one, while add-user stacks on top.
        switch (navigation.screen)
        {
            case MAIN:
                showDialog(new FolderDetailsDialogFragment());
                break;
            case ADD_USER:
                showDialog(new AddUserDialogFragment(), false);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemMessage navigation) {
        // No paused check; the item is handed to the settings fragment through its constructor.
        showDialog(new HomeScreenSettingsFragment(navigation.item));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PickMediaNavigation navigation) {
        // Media picking needs MainActivity; from other activities the event is ignored.
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            switch (navigation.source)
            {
                case STANDARD:
                    currentAction =
                            new UploadFromSAFAction(mainActivity, navigation.includeDefault);
                    break;
                case CAMERA:
                    currentAction = new PhotoCaptureAction(mainActivity);
                    break;
                case VIDEO:
                    currentAction = new VideoCaptureAction(mainActivity);
                    break;
                // CAMERA and PHOTO both build a PhotoCaptureAction; VIDEO builds the video capture
                // action and STANDARD uses the document picker, with includeDefault passed along.
                case PHOTO:
                    currentAction = new PhotoCaptureAction(mainActivity);
                    break;
            }
            // The chosen action is kept in currentAction, so the capture or picker result comes
            // back to it through handleActivityResult.
            currentAction.execute();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareStateHolder navigation) {
        // A null message from the state falls back to the generic error string.
        String errorMessage = navigation.getState().getMessage();
        if (errorMessage == null)
        {
            errorMessage = activity.getString(R.string.strUnknownErrOccTryAgain);
        }


        DialogInterface.OnClickListener noListener = null;
        DialogInterface.OnClickListener yesListener = null;
        // Both listeners are null and no negative text is passed, so the dialog shows only a
        // Continue button.
        UiUtils.showDialog(activity, activity.getString(R.string.strSharefile),
                           errorMessage,
                           activity.getString(R.string.strContinue), yesListener,
                           null, noListener);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AboutMessage aboutMessage) {
        showDialog(new UploadOtherFragment());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final TargetMessage target) {
        if (activity instanceof MainActivity)
        {
            showSyncConfirmDialog(target);

        } else {
            // Sync confirmation is supported only from MainActivity; any other activity throws a
            // RuntimeException.
            throw new RuntimeException("Only Sync items from main activity");
        }
    }

    private void showSyncConfirmDialog(final TargetMessage target)
    {
        // Built on every call, but used only when flag is false; the format places the target's
        // name into the remove-from-device text.
        final String removeFileName = String.format(activity.getString(R.string.strRemoveFileFromDevice), target.target.getName());

        // flag true asks to make the folder available offline; false asks to remove the file from
        // the device.
        String message = target.flag ? activity.getString(R.string.strAboutToSyncFolder) : removeFileName;

        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                NavigationView navigation = (NavigationView) ViewModels.getViewModel(BrowseViewModel.class);
                // Yes writes flag into the sync state of the browse view's current item; this
                // needs a BrowseViewModel registered as a NavigationView with a current item.
                if (target.flag)
                {
                    navigation.currentItem().get().getSyncState().set(true);
                } else {
                    navigation.currentItem().get().getSyncState().set(false);
                }
            }
        };
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        };
        UiUtils.showDialog(activity, activity.getString(R.string.strSharefile),
                           message,
                           activity.getString(R.string.strYes), yesListener,
                           activity.getString(R.string.strNo), noListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemTypeMessage event) {
        // Connector and folder creation need a current item and log an error when it is missing;
        // notes and office documents are shown without that check.
        switch (event.type)
        {

            case CONNECTOR:
                showNewFolder(event);
                break;
            case FOLDER:
                showNewFolderInFolder(event);
                break;
            case NOTE:
                showNoteFragment();
                break;
            case OFFICEDOC:
                showOfficeDocFragment();
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RetryMessage event) {
        DialogFragment dialogFragment = new MaoConfirmationDialog();
        showDialog(dialogFragment);
    }

    private void showOfficeDocFragment()
    {
        showDialog(new CreateDocumentFragment());
    }

    private void showNoteFragment()
    {
        showDialog(new CreateNoteFragment());
    }

    private void showNewFolder(ItemTypeMessage event)
    {
        // A null item means there is no current folder to create in, so an exception is logged and
        // no dialog is shown.
        if (event.item == null)
        {
            Exception e = new
                Exception("create folder clicked when current foldrer null");
            Log2.errorWithThrowable("MainCallbackHandler", e);
        } else {
            showDialog(new CreateConnectorFragment());
        }
    }

    private void showNewFolderInFolder(ItemTypeMessage event)
    {
        if (event.item == null)
        {
            Exception e = new
                Exception("create folder clicked when current foldrer null");
            Log2.errorWithThrowable("MainCallbackHandler", e);
        } else {
            showDialog(new CreateFolderFragment());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemChooserAction navigation) {
        if (!shouldSkipWhilePaused(navigation))
        {
            showDialog(PasscodeSettingsDialog.create(navigation));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ActivityResultNavigation navigation) {
        if (!shouldSkipWhilePaused(navigation))
        {
            // Only the IntentResult variant sets a result code and data; any other variant
            // finishes the activity without setting a result.
            if(navigation instanceof ActivityResultNavigation.IntentResult) {
                ActivityResultNavigation.IntentResult intentResultNav = (ActivityResultNavigation.IntentResult) navigation;
                activity.setResult(intentResultNav.resultCode, intentResultNav.intent);
            }
            activity.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ErrorMessage navigation) {
        // Drops the message when a network error dialog is already open or while paused, so such
        // messages are not queued.
        if (!errorDialogShowing)
        {
            if (!paused)
            {
                // Set before the dialog is built, so a second ErrorMessage posted meanwhile is
                // dropped.
                errorDialogShowing = true;
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The "use offline" button sets the shared connection state to false, then
                        // clears the guard flag.
                        DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ((Settable) ViewModels.getConnectionState().get()).set(false);
                                errorDialogShowing = false;
                                dialog.dismiss();
                            }
                        };
                        DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                errorDialogShowing = false;
                                dialog.dismiss();
                            }
                        };

                        // Each way of closing the dialog (either button, or cancelling with back
                        // or a touch outside) clears errorDialogShowing, so the next network error
                        // can be shown.
                        UiUtils.showDialog(activity, activity.getString(R.string.strNetworkError), navigation.getMessage(),
                                           activity.getString(R.string.strUseOffline), listener1,
                                           activity.getString(R.string.strCancel),
                                           listener2).setOnCancelListener(new DialogInterface.OnCancelListener()
                                                                          {
                                                                              @Override
                                                                              public void onCancel(DialogInterface dialogInterface)
                                                                              {
                                                                                  errorDialogShowing = false;
                                                                              }
                                                                          });
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final TextMessage navigation) {
        if (!paused)
        {
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // When no account is current, all open dialogs are closed first, so only this
                    // message remains on screen.
                    if (ViewModels.getAccountManager().getCurrentAccount().isEmpty())
                    {
                        dismissAllDialogs();
                    }
                    UiUtils.showDialog(activity, activity.getString(R.string.strSharefile),
                                       navigation.text, activity.getString(R.string.strOK),
                                       null, null, null);
                }
            };
            activity.runOnUiThread(runnable);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemSourceMessage navigation) {
        if (!paused)
        {
            showDialog(OpenShareDialog.newInstance(navigation.source));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemSourceRequest navigation) {
        // The paused check here matches the one inside showDialog, which would also add nothing
        // while paused.
        if (!paused)
        {
            showDialog(RequestFileDialog.newInstance(navigation.source));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemDialogMessage navigation) {
        if (!paused)
        {
            showDialog(ItemDialogFragment.newInstance(navigation.item));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDetailMessage navigation) {
        if (activity instanceof MainActivity)
        {
            if (!paused)
            {
                // Only HOMESCREEN_HELP shows something, and only from MainActivity; every other
                // value is ignored.
                switch (navigation.shareItem)
                {
                    case HOMESCREEN_HELP:
                        showDialog(new HomeScreenHelpFragment());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshMessage navigation) {
        RecordAudioFragment mRecordAudioFragment = RecordAudioFragment.newInstance();
        showDialog(mRecordAudioFragment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConfirmDialogMessage message) {
        if (!shouldSkipWhilePaused(message) && AppUtils.canShowDialog(activity))
        {
            // The message is marked confirmed before it is shown, and only when the dialog can
            // actually be shown.
            message.markConfirmed();
            // cancelable chooses between the normal dialog and one the user cannot dismiss with
            // back or a touch outside.
            if (!message.cancelable)
            {
                UiUtils.showNonCancelableDialog(activity, message.title, message.message, message.positiveText,
                                                message.positiveListener, message.negativeText,
                                                message.negativeListener);
            } else {
                UiUtils.showDialog(activity, message.title, message.message, message.positiveText, message.positiveListener,
                                   message.negativeText, message.negativeListener);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VideoPlayerOpenedEvent event) {
        if (!shouldSkipWhilePaused(event))
        {
            showTaggedDialog(VideoPlaybackFragment.newInstance((VideoPlayerViewModel) event.getViewModel()), "video_viewer_dialog");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutMessage navigation) {
        // The SAML session is replaced with a fresh parser before the activity finishes, so a
        // later sign-in starts from an empty session.
        SamlSession.setCurrent(new SamlTokenParser());
        if (!activity.isFinishing())
        {
            activity.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareLinkMessage navigation)
    {
        Intent intent = new Intent(activity, CredentialsActivity.class);
        // SINGLE_TOP reuses a CredentialsActivity already at the top of the task instead of
        // starting another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MdxMigrationMessage navigation) {
        Intent intent = new Intent(activity, MigrationBaseActivityImpl.class);
        // The grace period and migration time go to the migration screen as extras under these
        // keys.
        intent.putExtra("gracePeriod", navigation.getGracePeriod());
        intent.putExtra("migrationTime", navigation.getMigrationTime());
        activity.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MigrationPromptBase navigation) {
        Intent intent = new Intent(activity, CitrixMigrationActivity.class);
        activity.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecordKey navigation) {
        if (!shouldSkipWhilePaused(navigation))
        {
            try {
                // newInstance may throw IllegalArgumentException for the given key; the catch logs
                // it and shows a "queue item invalid" toast instead.
                showDialog(ReuploadDialog.Companion.newInstance(activity, navigation.getValue()), false);
            } catch (IllegalArgumentException e) {
                Log2.debug("MainCallbackHandler", e.getMessage());
                AppUtils.showToast(activity, ServiceLocator2.getStringResources().getString(R.string.strQueueItemInvalid), Toast.LENGTH_SHORT);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowProgressMessage navigation) {
        // Only closes the shared "DIALOG" dialog, and only while resumed; nothing new is shown.
        this.dismissDialogFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SignOutMessage navigation) {
        Context context = activity.getApplicationContext() ;
        //force the folder shortcut widget to update.
        Intent intent = new Intent(context, FolderShortcutWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Collects the ids of every placed folder-shortcut widget; the update broadcast carries
        // them all, so each widget is asked to redraw.
        int ids[] = AppWidgetManager.getInstance(activity)
                                    .getAppWidgetIds(new ComponentName(activity, FolderShortcutWidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        activity.sendBroadcast(intent);
    }

    public void onEventMainThread(DismissEvent event){
        activity.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NewApi")
    public void onEventMainThread(IntentActionMessage navigation) {
        final Intent i1 = new Intent(activity, PendingTransactionActivity.class);
        i1.setAction(IntentActionMessage.showQueueAction);
        i1.putExtra(IntentActionMessage.accountKey, navigation.action);
        // The pending intent opens PendingTransactionActivity with the show-queue action and
        // navigation.action under the account key.
        final PendingIntent oPendingIntentAll = PendingIntentFactory.getActivityPendingIntent(activity, 0, i1,0);

        final NotificationCompat.Builder oNotificationBuilderAll = ServiceLocator2.getNotificationFactory().createBuilder(activity,
                "sync_notification");
        oNotificationBuilderAll.setSmallIcon(R.drawable.sf_notification);
        oNotificationBuilderAll.setContentTitle(activity.getString(R.string.app_name));
        // The upload-error text is formatted with the account id.
        String notification = String.format(activity.getString(R.string.strErrUploadWithPara), navigation.accountId);
        oNotificationBuilderAll.setContentText(notification);
        oNotificationBuilderAll.setAutoCancel(true);

        oNotificationBuilderAll.setContentIntent(oPendingIntentAll);

        final NotificationManager oNotifcationManager1 = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notificationAll = oNotificationBuilderAll.build();
        // The account id is the notification tag, so a later notification for the same account
        // with the same id replaces this one; setAutoCancel removes it when tapped.
        oNotifcationManager1.notify(navigation.accountId, 4369, notificationAll);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NpsSurveyMessage navigation) {
        // Nothing happens while AppUtils.loggingEnabled is true.
        if (!AppUtils.loggingEnabled)
        {
            // While paused, the survey is stored as the account manager's pending survey instead
            // of being dropped; when resumed, it is shown at once.
            if (paused) {
                RemoveItemAction action = new RemoveItemAction(navigation);
                ViewModels.getAccountManager().getPendingSurvey().set(action);
            } else {
                showDialog(NpsSurveyFragment.newInstance(navigation.getAccountId(), navigation.getNpsType()));
            }
        }
    }

    private void dismissClientAuthDialog()
    {
        // Only a fragment that is a DialogFragment is dismissed; a missing tag is a no-op.
        Fragment old = activity.getFragmentManager().findFragmentByTag("clientAuthDialog");
        if (old != null && old instanceof DialogFragment)
        {
            ((DialogFragment) old).dismissAllowingStateLoss();
        }
    }

    /**
     * A failed check (result false) and a cancel both leave things as they are, so the user can
     * retry in the same dialog. Success runs the pending navigation and then unlocks the app.
     */
    private PasscodeResultListener createClientAuthCallback(final DialogFragment fragment, final ItemActionBase navigation)
    {
        return new PasscodeResultListener()
        {
            @Override
            public void onResult(final boolean result, String errorMessage)
            {
                if (!result)
                {
                    return;
                }
                // The navigation runs before the lock flag is cleared.
                navigation.run();
                AppLockMonitor.setActivityLocked(null, false);
            }

            @Override
            public void onCancelled()
            {

            }

            @Override
            public void onError()
            {
                // On error the auth state for the view model is reset and the dialog closed. For
                // the upload-to, shortcut-configure and notification entry activities, the whole
                // activity also finishes.
                ViewModels.getAccountManager().resetAuth(navigation.viewModel, null);
                fragment.dismissAllowingStateLoss();
                if (activity instanceof SFGenericUploadToActivity || activity instanceof FolderShortcutConfigureActivity || activity instanceof SFNotificationhandleActivity)
                {
                    activity.finish();
                }
            }
        };
    }

    /**
     * Returns true only when the recorded handler or a follow-up action reports that it handled
     * the result; false means nothing took it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        boolean result = false;
        Log2.debug("MainCallbackHandler",
                     "MainActivity - onActivityResult: RequestCode: " + requestCode + " ResultCode: " + resultCode);
        // Results arrive before the activity's onResume, so the flag is cleared here; otherwise
        // dialogs shown while handling the result would be dropped.
        this.paused = false;
        // pendingResultHandler comes first; when both are set, currentAction stays and gets a
        // later result.
        if (this.pendingResultHandler != null)
        {
            result = this.pendingResultHandler.onActivityResult(requestCode, resultCode, data,activity);
            this.pendingResultHandler = null;
            clearPendingWorkflow();
            // Turns auto-refresh back on, which ItemEvent turned off for edit requests, now that
            // the result is in.
            ViewModels.getAccountManager().getAutoRefresh().set(true);

        } else if (this.currentAction != null)
        {
        	// The action returns null when it did not handle the result; it then stays in
        	// currentAction for the next result.
        	Action.ActionResult ret = this.currentAction
        			.handleActivityResult(this.activity, requestCode, resultCode, data);
        	
        	if (ret == null) {
        		Log2.debug("MainCallbackHandler", "Main Activity not handled action" + currentAction.toString());
        	} else {
        		// A non-null result that is itself an Action is run through MainActivity as a
        		// follow-up; this cast requires the activity to be a MainActivity.
        		if (ret instanceof Action) {
        			Action postResultAction = (Action) ret;
        			result = ((MainActivity)this.activity).executeAction(postResultAction);
        		}
        		
                Log2.debug("MainCallbackHandler", "MainActivity : making null action1");
        		// Any non-null result ends the action, whether or not a follow-up was run.
        		this.currentAction = null;
        	}
        } else
        {
            Log2.debug("MainCallbackHandler", "MainActivity : return false");
        }
        return result;
    }

    /**
     * Closes the client-auth and "modal" dialogs whether or not the handler is paused, unlike
     * dismissDialogFragment.
     */
    private void dismissAuthAndModalDialogs()
    {
        Fragment old = activity.getFragmentManager().findFragmentByTag("clientAuthDialog");
        if (old != null && old instanceof DialogFragment)
        {
            ((DialogFragment) old).dismissAllowingStateLoss();
        }
        old = activity.getFragmentManager().findFragmentByTag("modal");
        if (old != null && old instanceof DialogFragment)
        {
            ((DialogFragment) old).dismissAllowingStateLoss();
        }
    }

    /**
     * The default replaces whatever dialog is open under "DIALOG".
     */
    public void showDialog(DialogFragment dialog){
        showDialog(dialog, true);
    }

    /**
     * While paused the dialog is silently dropped, not queued. Pass false to stack the new dialog
     * over the open one.
     */
    protected void showDialog(final DialogFragment dialog, boolean dismissPrevious)
    {
        if (!paused)
        {
            if(dismissPrevious) {
                dismissDialogFragment();
            }
            FragmentTransaction fragmentTransaction = activity.getFragmentManager()
                                                              .beginTransaction();
            // Every dialog shown here uses the tag "DIALOG", so findFragmentByTag returns one of
            // them, and only that one is dismissed on the next replace.
            fragmentTransaction.add(dialog, "DIALOG");
            // commitAllowingStateLoss lets a dialog be added after the activity saved its state
            // without throwing; such a dialog may be lost if the activity is recreated.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Closes the dialog tagged "DIALOG" in the framework fragment manager, but only while resumed;
     * while paused it does nothing.
     */
    private void dismissDialogFragment(){
        if (!paused){
            Fragment fragment = activity.getFragmentManager().findFragmentByTag("DIALOG");
            if (fragment != null && fragment instanceof DialogFragment)
            {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }



    /**
     * Closes the auth, "modal" and shared dialogs; the shared one stays open if this is called
     * while paused.
     */
    public void dismissAllDialogs()
    {
        dismissAuthAndModalDialogs();
        dismissDialogFragment();
    }

    /**
     * Returns true and logs the event's class name at verbose level while paused; handlers then
     * drop the event.
     */
    protected boolean shouldSkipWhilePaused(FormatMarker nav)
    {
        if (paused)
        {
            Log2.verbose("MainCallbackHandler", "event while paused: " + nav.getClass().getSimpleName());
            return true;
        }
        return false;
    }

    /**
     * Adds the file's current permissions to the editor intent away from the main thread, then
     * launches the editor once the checkout state is known.
     */
    private class LoadEditOptionsTask extends AsyncTask<Void, Void, Void>
    {
        private final EditResultHandler viewerRequest;

        public LoadEditOptionsTask(EditResultHandler viewerRequest)
        {
            this.viewerRequest = viewerRequest;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Each flag and label below comes from FileActions, built for the request's file view
            // model.
            final Intent intent = this.viewerRequest.createIntent();

            FileActions actions = FileActions.create(activity, viewerRequest.getFileViewModel());

            intent.putExtra("com.bradarex.mobile.editing.CanOpenIn", actions.isOpenable());
            intent.putExtra("com.bradarex.mobile.editing.CanViewDetails", actions.canViewDetails());
            intent.putExtra("com.bradarex.mobile.editing.CanDelete", actions.canDelete());
            intent.putExtra("com.bradarex.mobile.editing.DeleteTitle", actions.getDeleteLabel());
            intent.putExtra("com.bradarex.mobile.editing.CanSync", actions.canMakeOffline());
            intent.putExtra("com.bradarex.mobile.editing.SyncTitle", actions.getOfflineLabel());
            intent.putExtra("com.bradarex.mobile.editing.ShouldSync", actions.isNotOfflineAvailable());
            intent.putExtra("com.bradarex.mobile.editing.CanFavorite", actions.canFavorite());
            intent.putExtra("com.bradarex.mobile.editing.FavoriteTitle", actions.getFavoriteLabel());
            intent.putExtra("com.bradarex.mobile.editing.CanCopy", actions.canCopy());
            intent.putExtra("com.bradarex.mobile.editing.CanMove", actions.canMove());
            intent.putExtra("com.bradarex.mobile.editing.CanShare", actions.canShare());


            // The launch happens inside this callback, so the editor starts only after the
            // checkout state is loaded; doInBackground returns without waiting for it.
            actions.loadCheckoutState(new ResultCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean result) {
                    // A null state means checkout does not apply, so only CanCheckOut=false is
                    // added. Otherwise true gives the "check out" label and false the "check in"
                    // label, and ShouldCheckout carries the state itself.
                    if(result == null){
                        intent.putExtra("com.bradarex.mobile.editing.CanCheckOut", false);
                    }
                    else {
                        intent.putExtra("com.bradarex.mobile.editing.CanCheckOut", true);
                        intent.putExtra("com.bradarex.mobile.editing.CheckoutTitle",
                                !result ? activity.getString(R.string.strCheckIn) : activity.getString(R.string.strCheckOut));
                        intent.putExtra("com.bradarex.mobile.editing.ShouldCheckout",
                                result);
                    }

                    try {
                        // The request code is the one stored in the request, so
                        // handleActivityResult routes the editor's result to pendingResultHandler.
                        launchActivity(intent, viewerRequest.getRequestCode());
                    } catch (ActivityNotFoundException e) {
                        // The request is cleared only if it is still the pending one (same
                        // instance), so a newer request set in the meantime is left alone.
                        if (pendingResultHandler != null && pendingResultHandler == viewerRequest) {
                            pendingResultHandler.cleanUp();
                            pendingResultHandler = null;
                        }
                        // Auto-refresh, turned off when the edit request arrived, is turned back
                        // on since no result will come to do it.
                        ViewModels.getAccountManager().getAutoRefresh().set(true);
                    }
                }
            });
            return null;
        }
    }

}
