package com.bradarex.mobile.v3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.google.gson.JsonObject;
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
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Request files: after sign-in the main screen opens the first top-level folder; the create button's request action
 * offers the ways to request files, "request with ShareFile" opens the share screen in request mode, and sending it
 * to a typed address makes a request share on the server for that recipient, whose uploads land in the open folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RequestFileTest {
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
    public void requestsFilesFromTheTypedRecipient() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Inbox/Old").mkdirs();
        server = new LocalApiServer(root, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity);
        View list = activity.findViewById(R.id.Folder_listview);
        waitFor(() -> shows(list, "Old"));
        assertTrue(shows(list, "Old"));

        // The create button opens the create menu; its request action offers the ways to request files.
        activity.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FabBottomSheet");
        assertNotNull(sheet);
        View request = sheet.getDialog().findViewById(R.id.FABRequest);
        assertEquals(View.VISIBLE, request.getVisibility());
        request.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog(activity) instanceof RequestFileOptionsDialog);
        dialog(activity).getView().findViewById(R.id.requestWithSF).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog(activity) instanceof ShareFragment);
        View share = dialog(activity).getView();

        EditText emailBox = (EditText) share.findViewById(R.id.SendFile_emailBox);
        emailBox.requestFocus();
        emailBox.append("friend@example.com");
        View add = share.findViewById(R.id.button_AddEmail);
        if (add.isEnabled() && add.getVisibility() == View.VISIBLE) {
            add.performClick();
        }
        ((EditText) share.findViewById(R.id.SendGeneric_subjectBox)).setText("Your photos");
        share.findViewById(R.id.SendGeneric_SubmitButton).performClick();
        waitFor(() -> !server.getShares().isEmpty());
        List<JsonObject> shares = server.getShares();
        assertEquals(1, shares.size());
        JsonObject sent = shares.get(0);
        assertEquals("Request", sent.get("ShareType").getAsString());
        assertEquals("friend@example.com", sent.get("Emails").getAsString());
        assertEquals("Inbox", sent.getAsJsonObject("Parent").get("FileName").getAsString());
    }

    private static android.app.DialogFragment dialog(MainActivity activity) {
        return (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("DIALOG");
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
