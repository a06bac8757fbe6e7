package com.bradarex.mobile.tablet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradarex.mobile.activities.AppLockActivity;
import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.oauth.OAuthConfig;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Folder shortcut widget: the launcher starts the configure screen with the new widget's id, the user picks a folder
 * of the signed-in account, the widget shows the folder's name and its tap opens the main screen on that folder.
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
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).start();
        // The system binds the app's wipe service for its screens (the configure screen's lock check asks it).
        Application app = RuntimeEnvironment.getApplication();
        Intent wipe = new Intent(app, WipeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(wipe, wipe.getComponent(),
                Robolectric.buildService(WipeService.class, wipe).create().get().onBind(wipe));
        AccountModel account = signIn();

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

        // The folder picker lists the account's folders; the user opens "Projects" and selects it.
        View picker = activity.getFragmentManager().findFragmentByTag("SelectorFragment").getView();
        TextView current = picker.findViewById(R.id.currentFolderTextView);
        // A tap that lands while the list is still being refilled is lost, and the user taps the row again.
        for (int tap = 0; tap < 5 && !"Projects".contentEquals(current.getText()); tap++) {
            View row = waitFor(activity, "Projects");
            assertNotNull(row);
            ((View) row.getParent()).performClick();
            for (int i = 0; i < 50 && !"Projects".contentEquals(current.getText()); i++) {
                Thread.sleep(100);
                idle();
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

        // The provider opens the main screen, which takes the intent.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        idle();
        assertFalse(main.isFinishing());
    }

    private AccountModel signIn() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewModels.getAccountManager().refreshAccount();
        idle();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        String server0 = OAuthConfig.buildOAuthBaseUrl("http://127.0.0.1:" + server.getPort());
        Uri start = Uri.parse(login.intent.getStringExtra("startUrl"));
        HttpURLConnection post = (HttpURLConnection) new URL(server0 + start.getPath()).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("response_type=code&client_id=" + start.getQueryParameter("client_id") + "&redirect_uri="
                    + Uri.encode(server0 + "/oauthcomplete.aspx") + "&username=user%40localhost&password=secret")
                    .getBytes("UTF-8"));
        }
        assertEquals(302, post.getResponseCode());
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("url", post.getHeaderField("Location")));
        for (int i = 0; i < 300 && ViewModels.getAccountManager().getCurrentAccount().isEmpty(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(ViewModels.getAccountManager().getCurrentAccount().isEmpty());
        // The user leaves the app for the launcher.
        activity.finish();
        return ViewModels.getAccountManager().getCurrentAccount().get();
    }

    private static View waitFor(Activity activity, String text) throws InterruptedException {
        View view = null;
        for (int i = 0; i < 300 && (view = find(activity, text)) == null; i++) {
            Thread.sleep(100);
            idle();
        }
        return view;
    }

    private static View find(Activity activity, String text) {
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            View view = f.getView() == null ? null : find(f.getView(), text);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
