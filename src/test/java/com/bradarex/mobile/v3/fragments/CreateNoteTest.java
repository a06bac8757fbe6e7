package com.bradarex.mobile.v3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * Create a note: after sign-in the main screen opens the first top-level folder; the create button's note action
 * opens the note dialog, and confirming a typed title and text puts the note into that folder on the server as a
 * file holding the text. An empty title shows the dialog's message and creates nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateNoteTest {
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
    public void createsTheTypedNoteInTheCurrentFolder() throws Exception {
        File root = folder.newFolder("files");
        File notes = new File(root, "Notes");
        notes.mkdir();
        Files.write(new File(notes, "old.txt").toPath(), "old".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity);
        View list = activity.findViewById(R.id.Folder_listview);
        waitFor(() -> shows(list, "old.txt"));
        assertTrue(shows(list, "old.txt"));

        // The create button opens the create menu; its note action opens the note dialog for the open folder.
        activity.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FabBottomSheet");
        assertNotNull(sheet);
        sheet.getDialog().findViewById(R.id.FABNote).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("DIALOG") instanceof CreateNoteFragment);
        CreateNoteFragment dialog = (CreateNoteFragment) activity.getFragmentManager().findFragmentByTag("DIALOG");
        assertNotNull(dialog);
        View form = dialog.getView();

        // An empty title: the title field shows its message and nothing is created.
        ((EditText) form.findViewById(R.id.CeateNote_DetaisBox)).setText("Buy milk");
        form.findViewById(R.id.CeateNote_CreateButton).performClick();
        ShadowLooper.idleMainLooper();
        TextInputLayout titleLayout = form.findViewById(R.id.CreateNote_Title_txtInputLayout);
        assertEquals(activity.getString(R.string.strPlsReviseNameForNote), String.valueOf(titleLayout.getError()));
        assertEquals(1, notes.list().length);

        ((EditText) form.findViewById(R.id.CeateNote_Title)).setText("Shopping");
        form.findViewById(R.id.CeateNote_CreateButton).performClick();
        File note = new File(notes, "Shopping");
        waitFor(note::isFile);
        assertTrue(note.isFile());
        assertEquals("Buy milk", new String(Files.readAllBytes(note.toPath()), "UTF-8"));
        waitFor(() -> !(activity.getFragmentManager().findFragmentByTag("DIALOG") instanceof CreateNoteFragment));
        assertFalse(activity.getFragmentManager().findFragmentByTag("DIALOG") instanceof CreateNoteFragment);
    }

    /** The sign-in of SignInTest: the server's sign-in page answers the login screen with a code. */
    private void signIn(MainActivity activity) throws Exception {
        ViewModels.getAccountManager().refreshAccount();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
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
