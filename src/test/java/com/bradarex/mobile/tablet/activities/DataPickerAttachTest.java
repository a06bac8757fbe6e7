package com.bradarex.mobile.tablet.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.v3.fragments.AttachFolderFragment;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Attach for another app: an app starts the picker with no data; on a signed-in device the user opens a folder,
 * selects a file and taps Attach. The picker returns the caller's intent with the file's name and a share link whose
 * download gives the server file's bytes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataPickerAttachTest {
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
    public void attachesALinkToAPickedFile() throws Exception {
        File home = folder.newFolder("files");
        File projects = new File(home, "Projects");
        projects.mkdir();
        byte[] bytes = "the plan".getBytes("UTF-8");
        Files.write(new File(projects, "plan.txt").toPath(), bytes);
        server = new LocalApiServer(home, 0).start();
        signIn();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Another app asks for a file to attach: its intent carries no data. The picker lists the account's folders.
        Intent attach = new Intent("com.bradarex.mobile.ATTACH").putExtra("caller", "mail");
        DataPickerActivity picker = Robolectric.buildActivity(DataPickerActivity.class, attach).setup().get();
        View list = waitForFragment(picker, AttachFolderFragment.class).getView();
        waitUntil(() -> find(list, "Projects") != null);
        click(find(list, "Projects"));
        waitUntil(() -> find(list, "plan.txt") != null);
        click(find(list, "plan.txt"));
        // Attach makes a share link of the selected file and hands it back to the caller.
        View action = picker.findViewById(R.id.actionButton);
        waitUntil(action::isEnabled);
        action.performClick();
        waitUntil(picker::isFinishing);

        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_FIRST_USER, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("mail", result.getStringExtra("caller"));
        ArrayList<String> names = result.getStringArrayListExtra("com.bradarex.mobile.shared.attach_display_names");
        ArrayList<String> links = result.getStringArrayListExtra("com.bradarex.mobile.shared.attach_links");
        assertEquals("plan.txt", names.get(0));
        assertNotNull(links);
        try (InputStream in = new URL(links.get(0)).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    /** Signs in as SignInTest does, then leaves the main screen for the app that asks for a file. */
    private void signIn() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        ViewModels.getAccountManager().refreshAccount();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        String server0 = OAuthConfig.buildOAuthBaseUrl("http://127.0.0.1:" + server.getPort());
        String finishUrl = server0 + "/oauthcomplete.aspx";
        Uri start = Uri.parse(login.intent.getStringExtra("startUrl"));
        HttpURLConnection post = (HttpURLConnection) new URL(server0 + start.getPath()).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("response_type=code&client_id=" + start.getQueryParameter("client_id") + "&redirect_uri="
                    + Uri.encode(finishUrl) + "&username=user%40localhost&password=secret").getBytes("UTF-8"));
        }
        assertEquals(302, post.getResponseCode());
        Intent result = new Intent().putExtra("url", post.getHeaderField("Location"));
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, result);
        waitUntil(() -> !ViewModels.getAccountManager().getCurrentAccount().isEmpty());
        main.pause().stop();
    }

    private static <T extends Fragment> T waitForFragment(Activity activity, Class<T> type) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        waitUntil(() -> {
            for (Fragment f : activity.getFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }

    private static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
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
}
