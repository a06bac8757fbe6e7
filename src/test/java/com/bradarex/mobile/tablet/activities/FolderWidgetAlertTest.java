package com.bradarex.mobile.tablet.activities;

import static com.bradarex.mobile.testing.AppDriver.clickRow;
import static com.bradarex.mobile.testing.AppDriver.finishSignIn;
import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.fragment;
import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradarex.mobile.activities.AppLockActivity;
import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.dialogs.AccountSettingsFragment;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.widget.FolderShortcutWidgetProvider;
import com.bradarex.mobile.wipe.WipeService;
import com.bradarex.mvvm.ViewModels;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The folder shortcut widget's tap when it cannot open the folder: after the account's session ends the tap says
 * the user was signed out; while the user signs in again it says an action is in progress; after the folder is
 * deleted on the server the main screen says the folder is not available; after the user removes the account it
 * says there is no account. Each alert's OK closes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderWidgetAlertTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theWidgetsTapTellsWhyItCannotOpenTheFolder() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).start();
        // The renewal failure first asks the device service whether the user was wiped.
        com.pelvaro.sharefile.api.j.b_2.host = "http://127.0.0.1:" + server.getPort();
        Application app = RuntimeEnvironment.getApplication();
        Intent wipe = new Intent(app, WipeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(wipe, wipe.getComponent(),
                Robolectric.buildService(WipeService.class, wipe).create().get().onBind(wipe));
        ActivityController<MainActivity> starting = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = starting.get();
        View screen = main.getWindow().getDecorView();
        signIn(main, server);
        assertTrue(waitFor(screen, "Projects"));
        String accountId = ViewModels.getAccountManager().getCurrentAccount().get().getId3();

        // The user adds the widget on the folder "Projects" (as in FolderShortcutWidgetTest); the lock screen lets
        // the user through.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(FolderShortcutWidgetProvider.class, R.layout.folder_widget_layout);
        ActivityController<FolderShortcutConfigureActivity> configuring = Robolectric.buildActivity(
                FolderShortcutConfigureActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
        FolderShortcutConfigureActivity configure = configuring.get();
        idle();
        ShadowActivity.IntentForResult lock = shadowOf(configure).getNextStartedActivityForResult();
        assertEquals(AppLockActivity.class.getName(), lock.intent.getComponent().getClassName());
        AppLockActivity unlock = Robolectric.buildActivity(AppLockActivity.class, lock.intent).setup().get();
        shadowOf(configure).receiveResult(lock.intent, shadowOf(unlock).getResultCode(), null);
        idle();
        View picker = configure.getFragmentManager().findFragmentByTag("SelectorFragment").getView();
        TextView current = picker.findViewById(R.id.currentFolderTextView);
        // The picker lists the account's top folder: the user opens the home folder, then "Projects". A tap that lands
        // while the list is still being refilled is lost, and the user taps the row again.
        for (String name : new String[]{"files", "Projects"}) {
            for (int tap = 0; tap < 5 && !name.contentEquals(current.getText()); tap++) {
                assertTrue(waitFor(picker, name));
                ((View) find(picker, name).getParent()).performClick();
                waitFor(() -> name.contentEquals(current.getText()));
            }
        }
        picker.findViewById(R.id.selectButton).performClick();
        idle();
        assertTrue(configure.isFinishing());
        configuring.pause().stop().destroy(); // the system ends the finished screen
        View widget = widgets.getViewFor(widgetId);

        // The account's session ends: the server refuses its token and the renewal, and the app leaves the account.
        server.expireTokens();
        ((SwipeRefreshLayout.OnRefreshListener) main.getFragmentManager().findFragmentByTag("MAIN_VIEW_FRAG"))
                .onRefresh();
        assertTrue(waitFor(screen, "No account"));
        tapAndClose(app, widget, "ShareFile", "user@localhost was signed out.");

        // The user picks the account to sign in again; a tap while the login screen is open has to wait.
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.accountList);
        list.expandGroup(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1600);
        shadowOf(main).clearNextStartedActivities();
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        tapAndClose(app, widget, "ShareFile", "Action in progress");
        finishSignIn(main, login, server, "user@localhost");
        com.bradarex.mobile.testing.AppDriver.openHome(main);
        assertTrue(waitFor(screen, "Projects"));
        assertTrue(waitFor(() -> ViewModels.getAccountManager().getReadyState().getValue()));

        // The folder is deleted on the server: the tap brings the main screen back, which says so.
        assertTrue(new File(root, "Projects").delete());
        shadowOf(app).clearNextStartedActivities();
        widget.findViewById(R.id.folderImageButton).performClick();
        idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        starting.pause().newIntent(open).resume();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "This folder is not available.")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The user removes the account in its settings.
        ListView bar = (ListView) screen.findViewById(R.id.accountList);
        bar.setSelection(bar.getCount() - 1);
        idle();
        assertTrue(waitFor(bar, "Account settings"));
        clickRow(find(bar, "Account settings"));
        fragment(main, AccountSettingsFragment.class).getView()
                .findViewById(R.id.SFUserSettings_RemoveAccountButton).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> ViewModels.getAccountManager().getAccounts().findAccount(accountId) == null));
        tapAndClose(app, widget, "No account", "Add an account before adding this widget.");
    }

    @Test
    public void anAlertLeftOpenWhileTheScreenTurnsOffAndOnStaysSingle() {
        Intent shown = new Intent(RuntimeEnvironment.getApplication(), FolderWidgetAlertActivity.class)
                .putExtra("AlertTitle", "No account")
                .putExtra("AlertMessage", "Add an account before adding this widget.");
        ActivityController<FolderWidgetAlertActivity> alert =
                Robolectric.buildActivity(FolderWidgetAlertActivity.class, shown).setup();
        // The screen turns off and on while the alert is open: the one alert stays, no second one is stacked on it.
        alert.pause().resume();
        idle();
        int open = 0;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                open++;
            }
        }
        assertEquals(1, open);
        // Its OK closes it.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(alert.get().isFinishing());
        alert.pause().stop().destroy();
    }

    /** Taps the widget; the provider shows the alert with the title and message, and its OK closes it. */
    private static void tapAndClose(Application app, View widget, String title, String message) {
        shadowOf(app).clearNextStartedActivities();
        widget.findViewById(R.id.folderImageButton).performClick();
        idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertNotNull(shown);
        assertEquals(FolderWidgetAlertActivity.class.getName(), shown.getComponent().getClassName());
        FolderWidgetAlertActivity alert = Robolectric.buildActivity(FolderWidgetAlertActivity.class, shown).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View window = dialog.getWindow().getDecorView();
        assertNotNull(find(window, title));
        assertNotNull(find(window, message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(alert.isFinishing());
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
