package com.bradarex.mobile.v3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.google.gson.JsonObject;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Before;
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
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/**
 * Share a file by e-mail: the signed-in user shares a file fetched from the server, picks "send by e-mail" in the
 * share options, types a recipient's address and sends; the server then holds a share of the file for that
 * recipient. An address that is not one shows its message and sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        File root = folder.newFolder("files");
        Files.write(new File(root, "report.txt").toPath(), "hello".getBytes("UTF-8"));
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).start();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.bradarex.mvvm.ViewModels.getAccountManager().refreshAccount();
        ShadowLooper.idleMainLooper();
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
        View root0 = activity.getWindow().getDecorView();
        for (int i = 0; i < 300 && !shows(root0, "user@localhost"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shows(root0, "user@localhost"));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void sendsTheFileToTheTypedRecipient() throws Exception {
        // A mistyped address does not become a recipient: the screen says so and sends nothing.
        View share = openShareScreen("friend-at-example");
        ((EditText) share.findViewById(R.id.SendGeneric_subjectBox)).setText("The report");
        share.findViewById(R.id.SendGeneric_SubmitButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(share.getRootView(), activity.getString(R.string.strNoValidRecepients)));
        assertTrue(server.getShares().isEmpty());
        share.findViewById(R.id.dialog_titlebar_close_button).performClick();
        ShadowLooper.idleMainLooper();

        share = openShareScreen("friend@example.com");
        ((EditText) share.findViewById(R.id.SendGeneric_subjectBox)).setText("The report");
        share.findViewById(R.id.SendGeneric_SubmitButton).performClick();
        for (int i = 0; i < 300 && server.getShares().isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        List<JsonObject> shares = server.getShares();
        assertEquals(1, shares.size());
        JsonObject sent = shares.get(0);
        assertEquals("friend@example.com", sent.get("Emails").getAsString());
        assertEquals("report.txt", sent.getAsJsonArray("Items").get(0).getAsJsonObject().get("FileName").getAsString());
    }

    /** Shares report.txt as fetched from the server, picks e-mail in the share options and types the address. */
    private View openShareScreen(String address) throws Exception {
        AccountModel account = ServiceLocator2.getAccountStore().findAccount(
                ServiceLocator2.getSelectedItemStore().getCurrentUserId());
        final ItemViewModel[] file = new ItemViewModel[1];
        ServiceLocator2.getShareService().getItem(account,
                URI.create("http://127.0.0.1:" + server.getPort() + "/sf/v3/Items/ByPath?path=%2Freport.txt"), null,
                new ResultCallback<ItemViewModel>() {
                    @Override
                    public void onSuccess(ItemViewModel result) {
                        file[0] = result;
                    }
                });
        for (int i = 0; i < 300 && file[0] == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(file[0]);

        file[0].share();
        ShadowLooper.idleMainLooper();
        View options = dialog().getView();
        options.findViewById(R.id.shareWithSFEmail).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment shareDialog = dialog();
        assertTrue(shareDialog instanceof ShareFragment);
        View share = shareDialog.getView();

        EditText emailBox = (EditText) share.findViewById(R.id.SendFile_emailBox);
        emailBox.requestFocus();
        emailBox.append(address);
        View add = share.findViewById(R.id.button_AddEmail);
        if (add.isEnabled() && add.getVisibility() == View.VISIBLE) {
            add.performClick();
        }
        ShadowLooper.idleMainLooper();
        return share;
    }

    private DialogFragment dialog() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("DIALOG");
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
