package com.bradarex.mobile.tablet.activities;

import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.bradarex.mobile.activities.AppLockActivity;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.widget.FolderShortcutWidgetProvider;
import com.bradarex.mobile.wipe.WipeService;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Folder shortcut widget: the launcher starts the configure screen with the new widget's id, the user picks a folder
 * of the signed-in account, the widget shows the folder's name and its tap opens the main screen on that folder; a
 * configure screen still open when the account ends closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderShortcutWidgetTest {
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
    public void configuresTheWidgetWithAFolderAndItsTapOpensIt() throws Exception {
        File root = folder.newFolder("files");
        // the main screen opens the home folder by itself, which holds another folder too
        new File(root, "Archive").mkdir();
        new File(root, "Archive/old.txt").createNewFile();
        new File(root, "Projects").mkdir();
        new File(root, "Projects/plan.txt").createNewFile();
        server = new LocalApiServer(root, 0).start();
        // The system binds the app's wipe service for its screens (the configure screen's lock check asks it).
        Application app = RuntimeEnvironment.getApplication();
        Intent wipe = new Intent(app, WipeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(wipe, wipe.getComponent(),
                Robolectric.buildService(WipeService.class, wipe).create().get().onBind(wipe));
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(first, server);
        assertTrue(waitFor(() -> !ViewModels.getAccountManager().getCurrentAccount().isEmpty()));
        // The user leaves the app for the launcher.
        first.finish();
        AccountModel account = ViewModels.getAccountManager().getCurrentAccount().get();
        // The account's root folder loads after sign-in; the folder picker opens the root again when it arrives.
        assertTrue(waitFor(() -> account.observeSyncResult().get() != null));

        // The launcher adds the widget and starts its configure screen with the widget's id.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(FolderShortcutWidgetProvider.class, R.layout.folder_widget_layout);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        FolderShortcutConfigureActivity activity =
                Robolectric.buildActivity(FolderShortcutConfigureActivity.class, configure).setup().get();
        idle();
        // The app lock asks first; the account has no PIN, so the lock screen lets the user through.
        ShadowActivity.IntentForResult lock = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppLockActivity.class.getName(), lock.intent.getComponent().getClassName());
        AppLockActivity unlock = Robolectric.buildActivity(AppLockActivity.class, lock.intent).setup().get();
        shadowOf(activity).receiveResult(lock.intent, shadowOf(unlock).getResultCode(), null);
        idle();

        // The folder picker lists the account's top folder; the user opens the home folder, then "Projects", and
        // selects it.
        View picker = activity.getFragmentManager().findFragmentByTag("SelectorFragment").getView();
        TextView current = picker.findViewById(R.id.currentFolderTextView);
        // A tap that lands while the list is still being refilled is lost, and the user taps the row again.
        for (String name : new String[]{"files", "Projects"}) {
            for (int tap = 0; tap < 5 && !name.contentEquals(current.getText()); tap++) {
                View row = waitForText(activity, name);
                assertNotNull(row);
                ((View) row.getParent()).performClick();
                for (int i = 0; i < 50 && !name.contentEquals(current.getText()); i++) {
                    Thread.sleep(100);
                    idle();
                }
            }
        }
        assertEquals("Projects", current.getText().toString());
        picker.findViewById(R.id.selectButton).performClick();
        idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // The widget shows the folder's name; tapping it sends the provider the navigate action for that folder.
        View widget = widgets.getViewFor(widgetId);
        assertEquals("Projects", ((TextView) widget.findViewById(R.id.shortcutFolderText)).getText().toString());
        widget.findViewById(R.id.folderImageButton).performClick();
        idle();
        Intent tap = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (FolderShortcutWidgetProvider.navigateAction.equals(sent.getAction())) {
                tap = sent;
            }
        }
        assertNotNull(tap);
        assertEquals(FolderShortcutWidgetProvider.class.getName(), tap.getComponent().getClassName());
        assertEquals(account.getId3(), tap.getStringExtra("WidgetAccount"));
        // the server's id of a folder is "fo" and its path, Base64 (URL-safe)
        String projectsId = "fo" + Base64.getUrlEncoder().withoutPadding()
                .encodeToString("/Projects".getBytes(StandardCharsets.UTF_8));
        assertEquals("http://127.0.0.1:" + server.getPort() + "/sf/v3/Items(" + projectsId + ")",
                tap.getStringExtra("WidgetFolderURL"));

        // The provider opens the main screen, which takes the intent and shows the folder's content.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertTrue(waitFor(main.getWindow().getDecorView(), "plan.txt"));
        assertFalse(main.isFinishing());

        // A second widget's configure screen is open when the account ends (signed out): the screen closes, and
        // the app keeps running (nothing is left to crash it in the background).
        // (The app was unlocked moments ago, so the lock doesn't ask again.)
        FolderShortcutConfigureActivity second = Robolectric.buildActivity(FolderShortcutConfigureActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        widgets.createWidget(FolderShortcutWidgetProvider.class, R.layout.folder_widget_layout)))
                .setup().get();
        idle();
        assertFalse(second.isFinishing());
        Throwable[] crash = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        ViewModels.getAccountManager().logout(null);
        assertTrue(waitFor(second::isFinishing));
        // account selections run one after another; a task queued behind them runs once they are done
        boolean[] drained = new boolean[1];
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained[0] = true);
        assertTrue(waitFor(() -> drained[0]));
        idle();
        assertNull(crash[0]);
        assertNull(ViewModels.getAccountManager().getCurrentAccount().get());
    }

    /** The view that shows the text in one of the activity's fragments, once one shows it. */
    private static View waitForText(Activity activity, String text) throws InterruptedException {
        View[] found = new View[1];
        waitFor(() -> {
            for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
                if (f.getView() != null && (found[0] = find(f.getView(), text)) != null) {
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
