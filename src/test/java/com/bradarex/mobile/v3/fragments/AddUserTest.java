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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.google.gson.JsonObject;
import com.pelvaro.common.async.callback.ResultCallback;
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
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Add users: the details of a folder (the toolbar's details action) offer "add user"; the user types a person's
 * e-mail and name, ticks "can upload" and submits, and the server then holds that person's access to the folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddUserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;
    private MainActivity activity;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void addsAPersonWhoCanUploadToTheFolder() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn();
        View decor = activity.getWindow().getDecorView();
        waitFor(() -> shows(decor, "user@localhost"));

        AccountModel account = ServiceLocator2.getAccountStore().findAccount(
                ServiceLocator2.getSelectedItemStore().getCurrentUserId());
        final ItemViewModel[] projects = new ItemViewModel[1];
        ServiceLocator2.getShareService().getItem(account,
                URI.create("http://127.0.0.1:" + server.getPort() + "/sf/v3/Items/ByPath?path=%2FProjects"), null,
                new ResultCallback<ItemViewModel>() {
                    @Override
                    public void onSuccess(ItemViewModel result) {
                        projects[0] = result;
                    }
                });
        waitFor(() -> projects[0] != null);
        assertNotNull(projects[0]);
        // What the toolbar's details action does for a folder.
        ViewModels.getAccountManager().setValue(projects[0]);
        ShadowLooper.idleMainLooper();
        assertTrue(dialog() instanceof FolderDetailsDialogFragment);
        View addUser = dialog().getView().findViewById(R.id.Details_buttonAddUser);
        waitFor(() -> addUser.getVisibility() == View.VISIBLE && addUser.isEnabled());
        addUser.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog() instanceof AddUserDialogFragment);
        View form = dialog().getView();

        EditText emailBox = (EditText) form.findViewById(R.id.AddUser_emailBox);
        emailBox.requestFocus();
        emailBox.append("friend@example.com");
        emailBox.append(",");
        ((EditText) form.findViewById(R.id.AddUser_firstNameBox)).setText("Fran");
        ((EditText) form.findViewById(R.id.AddUser_lastNameBox)).setText("Friend");
        CheckBox upload = (CheckBox) form.findViewById(R.id.AddUser_uploadCheckbox);
        if (!upload.isChecked()) {
            upload.performClick();
        }
        form.findViewById(R.id.AddUser_SubmitButton).performClick();
        String id = projects[0].getItemInfo().getItemId();
        ShadowLooper.idleMainLooper();
        waitFor(() -> server.getAccessControls(id).size() > 1);
        List<JsonObject> controls = server.getAccessControls(id);
        assertEquals(2, controls.size());
        JsonObject added = controls.get(1);
        assertEquals("friend@example.com", added.getAsJsonObject("Principal").get("Email").getAsString());
        assertTrue(added.get("CanUpload").getAsBoolean());
    }

    private DialogFragment dialog() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("DIALOG");
    }

    /** The sign-in of SignInTest: the server's sign-in page answers the login screen with a code. */
    private void signIn() throws Exception {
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
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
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
