/*
 * Handles home-screen folder shortcut widgets. onUpdate draws each widget from its stored
 * WidgetRecord and attaches a broadcast that comes back to this provider carrying navigateAction,
 * an account id and a folder URL. onReceive checks, in order, that accounts are ready, that the
 * account exists, that a URL is present and that the account is logged in, and it shows an alert
 * activity for the first check that fails. When every check passes, it queues an OpenFolderAction
 * on the account manager and starts MainActivity. onDeleted removes the records of deleted widgets
 * from the same store that onUpdate reads.
 */
package com.bradarex.mobile.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bradarex.mobile.PendingIntentFactory;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.FolderWidgetAlertActivity;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.action.OpenFolderAction;
import com.bradarex.mvvm.app.AppViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.storage.entity.WidgetRecord;

public class FolderShortcutWidgetProvider extends AppWidgetProvider {

    public static String navigateAction = "com.bradarex.mobile.widget.FolderShortcutWidgetProvider.WIDGET_NAVIGATE_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {

        // This runs for every broadcast, including standard widget updates, before any
        // account-manager access below.
        AppViewModel.getInstance().initForComponent(this.getClass().getSimpleName());
        // Calling equalsIgnoreCase on the constant tolerates a null action, which then falls
        // through to the base provider.
        if (navigateAction.equalsIgnoreCase(intent.getAction())) {
            // While the account manager is not ready, the tap only shows an in-progress alert and
            // the request is dropped rather than queued.
            if (!ViewModels.getAccountManager().getReadyState().getValue()) {
                showInProgressAlert(context);
                return;
            }
            String accountId = intent.getStringExtra("WidgetAccount");
            String urlString = intent.getStringExtra("WidgetFolderURL");
            // A missing id and an id no longer in the account list both show the no-account alert;
            // the URL is checked only after the account is found.
            if (accountId == null || (ViewModels.getAccountManager().getAccounts().findAccount(accountId) == null)) {
                showNoAccountAlert(context);
            } else {
                if (urlString == null) {
                    showNoFolderAlert(context);
                } else {
                    AccountModel ac = ViewModels.getAccountManager().getAccounts().findAccount(accountId);
                    if (!ac.isLoggedIn()) {
                        showLoggedOutAlert(context, ac.observeName().getValue());
                    } else {
                        // If the widget's account differs from the session's current account, the
                        // manager is flagged as switching before the action is queued.
                        if (!(ServiceLocator2.getSessionService().getCurrentAccountId().equalsIgnoreCase(accountId))) {
                            ViewModels.getAccountManager().setSwitchingAccount(true);
                        }
                        OpenFolderAction action = new OpenFolderAction(accountId, urlString);
                        // The folder is not opened here; the action is queued on the account
                        // manager and only MainActivity is started.
                        ViewModels.getAccountManager().getPendingActions().post(action);
                        launchMainActivity(context);
                    }
                }
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    private void launchMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        startWidgetActivity(intent, context);
    }

    private void showInProgressAlert(Context context) {
        Intent intent = new Intent(context, FolderWidgetAlertActivity.class);
        // Every alert goes to FolderWidgetAlertActivity with AlertTitle and AlertMessage extras,
        // and the text comes from the string service.
        intent.putExtra("AlertTitle", getString(R.string.strSharefile));
        intent.putExtra("AlertMessage", getString(R.string.strActionInProgressWidget));
        startWidgetActivity(intent, context);
    }

    private void showLoggedOutAlert(Context context, String accountName) {
        Intent intent = new Intent(context, FolderWidgetAlertActivity.class);
        intent.putExtra("AlertTitle", getString(R.string.strSharefile));
        intent.putExtra("AlertMessage", getFormattedString(R.string.strUserLoggedOut, accountName));
        startWidgetActivity(intent, context);
    }

    private void showNoAccountAlert(Context context) {
        Intent intent = new Intent(context, FolderWidgetAlertActivity.class);
        intent.putExtra("AlertTitle", getString(R.string.strNoAccountForWidgetTitle));
        intent.putExtra("AlertMessage", getString(R.string.strNoAccountForWidgetMsg));
        startWidgetActivity(intent, context);
    }

    private void showNoFolderAlert(Context context) {
        Intent intent = new Intent(context, FolderWidgetAlertActivity.class);
        intent.putExtra("AlertTitle", getString(R.string.strSharefile));
        intent.putExtra("AlertMessage", getString(R.string.strNoFolderFound));
        startWidgetActivity(intent, context);
    }

    /**
     * Text is resolved through ServiceLocator2's string service rather than through the receiver's
     * Context.
     */
    private String getString(int resId) {
        return ServiceLocator2.getStringService().getString(resId);
    }

    private String getFormattedString(int resId, String toFormat) {
        return ServiceLocator2.getStringService().getString(resId, toFormat);
    }

    private void startWidgetActivity(Intent intent, Context context) {
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's non-activity
        // context; CLEAR_TOP finishes any activities above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onDeleted(final Context context, int[] widgetIds) {
        // Removing each deleted widget's record means its id no longer matches anything in the
        // store that onUpdate searches.
        super.onDeleted(context, widgetIds);
        for (int i = 0; i < widgetIds.length; i++) {
            int widgetId = widgetIds[i];
            ServiceLocator2.getWidgetStore().remove(widgetId);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.appwidget.AppWidgetProvider#onUpdate(android.content.Context,
     * android.appwidget.AppWidgetManager, int[])
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Perform this loop procedure for each Widget that belongs to this provider
        for (int i = 0; i < appWidgetIds.length; i++) {

            int appWidgetId = appWidgetIds[i];

            // Widgets without a stored record are skipped, and this method neither draws them nor
            // sets a click handler for them.
            WidgetRecord record = ServiceLocator2.getWidgetStore().find(appWidgetId);
            if (record != null) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.folder_widget_layout);
                views.setTextViewText(R.id.shortcutFolderText, record.folderName);

                // The intent names this provider explicitly, so a tap returns to onReceive as a
                // navigateAction broadcast.
                Intent intent = new Intent(context, FolderShortcutWidgetProvider.class);
                intent.setAction(navigateAction);
                intent.putExtra("WidgetAccount", record.accountId);
                intent.putExtra("WidgetFolderURL", record.folderUrl);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // Under FLAG_UPDATE_CURRENT, a matching PendingIntent that already exists gets
                // this intent's new extras, so a changed folder URL takes effect.
                views.setOnClickPendingIntent(R.id.folderImageButton, PendingIntentFactory.getBroadcastPendingIntent(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }

}
