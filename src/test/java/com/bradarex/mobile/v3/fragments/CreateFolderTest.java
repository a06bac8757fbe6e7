package com.bradarex.mobile.v3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Create folder: after sign-in the main screen's create button opens the create menu, its folder action opens the
 * create-folder dialog for the current folder, and confirming a typed name creates the folder on the server; an
 * empty name shows the dialog's message and creates nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateFolderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;
    private File root;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void createsTheTypedFolderOnTheServer() throws Exception {
        CreateFolderFragment dialog = openCreateFolder();
        View form = dialog.getView();

        // An empty name: the name field shows its message and nothing is created.
        form.findViewById(R.id.CreateFolder_createButton).performClick();
        ShadowLooper.idleMainLooper();
        TextInputLayout nameLayout = form.findViewById(R.id.CreateFolder_textInputLayout);
        assertEquals(dialog.getString(R.string.strPlsReviseFolderName), String.valueOf(nameLayout.getError()));
        assertEquals(1, root.list().length);

        ((EditText) form.findViewById(R.id.CreateFolder_nameInput)).setText("Plans");
        form.findViewById(R.id.CreateFolder_createButton).performClick();
        // The request runs in the background, and the server makes the folder before it answers.
        for (int i = 0; i < 300 && !new File(root, "Plans").isDirectory(); i++) {
            Thread.sleep(100);
        }
        assertTrue(new File(root, "Plans").isDirectory());
    }

    private CreateFolderFragment openCreateFolder() throws Exception {
        root = new File(folder.newFolder("files"), "Projects");
        root.mkdir();
        Files.write(new File(root, "a.txt").toPath(), "a".getBytes("UTF-8"));
        server = new LocalApiServer(root.getParentFile(), 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity);

        View list = activity.findViewById(R.id.Folder_listview);
        waitFor(() -> shows(list, "a.txt"));

        // The create button opens the create menu; its folder action opens the dialog for the open folder.
        activity.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FabBottomSheet");
        assertNotNull(sheet);
        sheet.getDialog().findViewById(R.id.FABFolder).performClick();
        ShadowLooper.idleMainLooper();

        waitFor(() -> activity.getFragmentManager().findFragmentByTag("DIALOG") instanceof CreateFolderFragment);
        CreateFolderFragment dialog = (CreateFolderFragment) activity.getFragmentManager().findFragmentByTag("DIALOG");
        assertNotNull(dialog);
        return dialog;
    }

    /** The sign-in of SignInTest: the server's sign-in page answers the login screen with a code. */
    private void signIn(MainActivity activity) throws Exception {
        ViewModels.getAccountManager().refreshAccount();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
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
        View decor = activity.getWindow().getDecorView();
        waitFor(() -> shows(decor, "user@localhost"));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
