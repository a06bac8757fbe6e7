/*
 * Base for the app's entry activities, supplying the plumbing shared around their lifecycle.
 * onCreateImpl builds the main callback helper and the permission helper and registers on the
 * event bus, which onDestroyImpl undoes along with dismissing the active dialog. onResumeImpl
 * registers download and upload progress receivers and onPauseImpl unregisters them. Permission
 * and activity results pass to the permission helper, and a denial calls the subclass's
 * onActivityReady. API failures become one of two modal fragments under the tag "modal", and
 * view-button messages become snackbars or, while stopped, a RemoveSelectedAction.
 */
package com.bradarex.mobile.tablet.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvaro.common.async.callback.RetryCallback;
import com.pelvaro.sharefile.api.f.h;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.SFBroadcastReceiver;
import com.bradarex.mobile.activities.AbstractBaseActivity;
import com.bradarex.mobile.editing.RuntimePermissionsHelper;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.IntentHandler;
import com.bradarex.mobile.shared.IntentLauncher;
import com.bradarex.mobile.shared.MessageCallback;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainCallbackHandler;
import com.bradarex.mobile.v3.fragments.ConnectorCredentialsFragment;
import com.bradarex.mobile.v3.fragments.PccAuthDialog;
import com.bradarex.mvvm.NetworkReceiver;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.NavigationViewModel;
import com.bradarex.mvvm.account.ViewButtonMessage;
import com.bradarex.mvvm.account.ViewButtonTagMessage;
import com.bradarex.mvvm.action.RemoveSelectedAction;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountPair;
import com.bradarex.mvvm.ay.AccountPairSource;
import com.bradarex.mvvm.services.ReadPolicy;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.net.URI;

import org.greenrobot.eventbus.Subscribe;

public abstract class SFEntryPointActivity extends AbstractBaseActivity implements RuntimePermissionsHelper.PermissionsCallback {
    /**
     * Created in onCreateImpl; the permission, activity-result and editing checks below all go
     * through it, so none may run before onCreateImpl.
     */
    private RuntimePermissionsHelper editor;
    /**
     * Cleared whenever a context menu closes.
     */
    public boolean contextMenuOpen;
    public ScreenType screenType;
    protected CoordinatorLayout coordinatorLayout;

    /**
     * Built through createMainHelper so a subclass can supply its own; resumed on every permission
     * result.
     */
    protected MainCallbackHandler mainHelper;
    protected MainCallbackHandler createMainHelper() {
        return new MainCallbackHandler(this);
    }

    /**
     * Each constant's toString returns its own name.
     */
    public enum ScreenType {
        LOGIN_FRAGMENT_ACTIVITY {
            @Override
            public String toString() {
                return "LOGIN_FRAGMENT_ACTIVITY";
            }
        },

        MAIN_FRAGMENT_ACTIVITY {
            @Override
            public String toString() {
                return "MAIN_FRAGMENT_ACTIVITY";
            }
        },

        UPLOADTO_FRAGMENT_ACTIVITY {
            @Override
            public String toString() {
                return "UPLOADTO_FRAGMENT_ACTIVITY";
            }
        },
    }

    /**
     * Kept across pause and resume; onResumeImpl creates one only when none was assigned.
     */
    public SFUploadProgressListener uploadListener = null;
    public SFDownloadProgressListener downloadListener = null;
    /**
     * Holds 8 until onCreateImpl replaces it with the running SDK level.
     */
    public int sdkVersion = 8;
    protected boolean backEnabled = true;
    /**
     * Dismissed in onDestroyImpl if still showing.
     */
    protected Dialog activeDialog = null;
    /**
     * Finishes the activity when a dialog button is clicked; finishCancelListener does the same
     * when a dialog is cancelled.
     */
    private DialogInterface.OnClickListener finishClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface di, int i) {
            SFEntryPointActivity.this.finish();
        }
    };

    DialogInterface.OnCancelListener finishCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface di) {
            SFEntryPointActivity.this.finish();
        }
    };

    /**
     * Receives sync download broadcasts and forwards each one to its IntentHandler; built without
     * a handler it ignores every broadcast.
     */
    public static class SFDownloadProgressListener extends SFBroadcastReceiver {
        /**
         * Matches both progress and completion actions, while downloadCompleteFilter matches
         * completion only.
         */
        public static final IntentFilter downloadProgressFilter;
        public static final IntentFilter downloadCompleteFilter;
        private Context context;
        private IntentHandler downloadCallback;

        static {
            downloadProgressFilter = new IntentFilter();
            downloadProgressFilter
                    .addAction("com.bradarex.mobile.sfsync.downloadprogressupdated");
            downloadProgressFilter
                    .addAction("com.bradarex.mobile.sfsync.downloadcomplete");

            downloadCompleteFilter = new IntentFilter();
            downloadCompleteFilter
                    .addAction("com.bradarex.mobile.sfsync.downloadcomplete");

        }

        public SFDownloadProgressListener(Context context) {
            this.context = context;
        }

        public SFDownloadProgressListener(Context context, IntentHandler callback) {
            this(context);
            this.downloadCallback = callback;
        }

        @Override
        public void handleReceive(Context context, Intent intent) {
            if (this.downloadCallback != null) {
                this.downloadCallback.handle(context, intent);
            }
        }
    }

    /**
     * Upload counterpart of the download listener, forwarding broadcasts to an IntentLauncher when
     * one is set; the filters split progress and completion the same way.
     */
    public static class SFUploadProgressListener extends SFBroadcastReceiver {
        public static final IntentFilter uploadProgressFilter;
        public static final IntentFilter uploadCompleteFilter;
        private Context context;
        private IntentLauncher uploadCallback;

        static {
            uploadProgressFilter = new IntentFilter();
            uploadProgressFilter.addAction("com.bradarex.mobile.sfsync.uploadprogressupdated");
            uploadProgressFilter.addAction("com.bradarex.mobile.sfsync.uploadcomplete");

            uploadCompleteFilter = new IntentFilter();
            uploadCompleteFilter.addAction("com.bradarex.mobile.sfsync.uploadcomplete");
        }

        public SFUploadProgressListener(Context context) {
            this.context = context;
        }

        public SFUploadProgressListener(Context context, IntentLauncher callback) {
            this(context);
            this.uploadCallback = callback;
        }

        @Override
        public void handleReceive(Context context, Intent intent) {
            if (this.uploadCallback != null) {
                this.uploadCallback.launch(context, intent);
            }
        }
    }

    @Override
    protected void onCreateImpl(Bundle state) {
        super.onCreateImpl(state);

        mainHelper = createMainHelper();
        ServiceLocator2.getEventBus().register(this);
        this.sdkVersion = Build.VERSION.SDK_INT;
        editor = new RuntimePermissionsHelper(this, this);
    }

    /**
     * A denial still lets the subclass continue through onActivityReady, without the permissions.
     */
    @Override
    public void onPermissionsDenied() {
        this.onActivityReady();
    }

    @Override
    protected void onResumeImpl() {
        super.onResumeImpl();
        NetworkReceiver.updateNetworkState(this, ReadPolicy.ReadSource.LAST_READ_STATE);

        // A listener assigned earlier, for example one built with a callback, is kept; one created
        // here has no callback and so forwards nothing. Only the progress filters are registered,
        // and they also cover the completion actions.
        if (downloadListener == null) {
            downloadListener = new SFDownloadProgressListener(this);
        }
        registerReceiver(downloadListener, SFDownloadProgressListener.downloadProgressFilter);

        if (uploadListener == null) {
            uploadListener = new SFUploadProgressListener(this);
        }
        registerReceiver(uploadListener, SFUploadProgressListener.uploadProgressFilter);
    }

    @Override
    protected void onPauseImpl() {
        // Unregistering on every pause matches the registration on every resume.
        unregisterSafely(downloadListener);
        unregisterSafely(uploadListener);
        super.onPauseImpl();
    }

    private void dismissDialog(final Dialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void unregisterSafely(BroadcastReceiver receiver) {
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                //unregister receiver can throw exception if receiver is not registered with the context
                //catching the exception to avoid application crash
                Log2.errorWithThrowable("SFEntryPointActivity", e);
            }
        }
    }

    @Override
    protected void onDestroyImpl() {
        dismissDialog(activeDialog);
        ServiceLocator2.getEventBus().unregister(this);
        super.onDestroyImpl();
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        contextMenuOpen = false;
        super.onContextMenuClosed(menu);
    }

    protected abstract void onActivityReady();

    /**
     * The exception must be an h, since it is cast without a check. When its a() is non-null a
     * PccAuthDialog is shown with it; otherwise a credentials fragment asks for a key and value
     * for the connector named by uri.
     */
    public void handleApiException(Exception exception, URI uri, final RetryCallback callback) {
        h exp = (h) exception;
        if (exp.a() != null) {
            showModalFragment(exp, uri, callback);
        } else {
            AccountModel account = ViewModels.getAccountManager().getServices().getValue();
            AccountPairSource credentials = ServiceLocator2.getCredentialStore().getCredentials(account, exp.b().b());
            if (credentials != null) {
                credentials.getKey();
            }

            MessageCallback messageCallback = new MessageCallback() {
                @Override
                public void onPair(String key, String value) {
                    // Both parts must be non-empty: the pair is then saved for the current account
                    // under exp.b().b() and the call is retried; otherwise neither retry nor
                    // cancel is signalled.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        NavigationViewModel controller = ViewModels.getAccountManager();
                        AccountModel account = controller.getServices().getValue();

                        ServiceLocator2.getCredentialStore().saveCredentials(account, exp.b().b(), new AccountPair(key, value));
                        callback.onRetry();
                    }
                }

                @Override
                public void onValue(String value) {
                    // Any single-value reply cancels the call.
                    callback.onCancel();
                }
            };

            // The credentials fragment is shown only when hideKeyboard returns false; otherwise
            // neither retry nor cancel is signalled here.
            boolean show = ConnectorCredentialsFragment.hideKeyboard();
            if (!show) {

                if (!AppUtils.canShowDialog(this)) {
                    Log2.logDebugCaller("trying to show fragment when no activity");
                    return;
                }
                FragmentManager fm = this.getFragmentManager();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Removing any earlier fragment tagged "modal" in the same transaction leaves at
                // most one fragment under that tag.
                Fragment existing = fm.findFragmentByTag("modal");
                if (existing != null) {
                    ft.remove(existing);
                }
                ft.addToBackStack(null);
                Bundle args = new Bundle();
                ConnectorCredentialsFragment frg = ConnectorCredentialsFragment.newInstance(messageCallback);
                // The provider type is parsed from the full URI string and stored with that string
                // in the fragment's arguments.
                ProviderType type = ProviderType.parse(uri.toString());

                AppUtils.putConnectorArgs(args, type, uri.toString());

                frg.setArguments(args);
                frg.show(ft, "modal");
            }
        }
    }

    /**
     * Same replace-and-show steps as the credentials path, but shows a PccAuthDialog built from
     * a() of the exception, the URI and the retry callback. Nothing is shown when dialogs can't be
     * shown, and the callback is then not called here.
     */
    private void showModalFragment(final h exception, final URI uri, final RetryCallback callback) {
        if (!AppUtils.canShowDialog(this)) {
            Log2.logDebugCaller("trying to show fragment when no activity");
            return;
        }
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment existing = fm.findFragmentByTag("modal");
        if (existing != null) {
            ft.remove(existing);
        }
        ft.addToBackStack(null);
        PccAuthDialog.newInstance(exception.a(), uri, callback).show(ft, "modal");
    }

    @Subscribe
    public void onEvent(ViewButtonMessage message) {
        showSnackbar(message);
    }

    @Subscribe
    public void onEvent(ViewButtonTagMessage message) {
         // While stopped is true the message is queued as a RemoveSelectedAction on observeFolder;
         // otherwise it is shown like a ViewButtonMessage.
         if (stopped) {
            RemoveSelectedAction action = new RemoveSelectedAction(message);
            ViewModels.getAccountManager().observeFolder().set(action);
        } else {
            this.showSnackbar(message);
        }
    }

    /**
     * Anchors on the coordinator layout's parent only when the message has no view and a
     * coordinator layout exists; in every other case message.view is used. message.buttonId is
     * passed as the snackbar duration, and an action is added only when the message has a
     * listener.
     */
    private void showSnackbar(ViewButtonMessage message) {
        Snackbar bar;
        if (message.view == null && coordinatorLayout != null) {
            if (message.listener == null) {
                bar = Snackbar.make((ViewGroup) coordinatorLayout.getParent(),
                        message.text, message.buttonId);
            } else {
                bar = Snackbar
                        .make((ViewGroup) coordinatorLayout.getParent(),
                                message.text, message.buttonId).setAction(message.actionLabel, message.listener);
            };
        } else {

            if (message.listener == null){
                bar = Snackbar.make(message.view, message.text, message.buttonId);
            } else{
                bar = Snackbar.make(message.view, message.text, message.buttonId)
                                    .setAction(message.actionLabel, message.listener);
            }
        }

        // The text may wrap to ten lines, longer text is cut in the middle, and it is drawn white.
        View snackbarView = bar.getView();
        TextView textView = (TextView) snackbarView
                .findViewById(R.id.snackbar_text);
        textView.setMaxLines(10);
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        textView.setTextColor(getResources().getColor(android.R.color.white));

        bar.show();
    }

    protected boolean hasPermissions() {
        return editor.hasPermissions();
    }

    /**
     * Asks for the storage permissions when they are missing. True while they are missing, so the
     * caller waits for the answer; a denial reaches onPermissionsDenied.
     */
    protected boolean isEditingEnabled() {
        return !editor.checkAndRequest();
    }

    /**
     * Checks only read access to external storage and requests nothing, unlike isEditingEnabled.
     */
    protected boolean hasReadStoragePermission() {
        int read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return read == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected boolean onActivityResultImpl(int requestCode, int resultCode, Intent data) {
        Log2.debug("SFEntryPointActivity","onActivityResult: RequestCode: " + requestCode + " ResultCode: " + resultCode);
        // The permission helper sees the result first; only results it does not handle reach the
        // base class.
        if (editor.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        return super.onActivityResultImpl(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // mainHelper is resumed before the permission helper receives the answer.
        mainHelper.resume();
        editor.onRequestResult(requestCode, permissions, grantResults);
    }


}
