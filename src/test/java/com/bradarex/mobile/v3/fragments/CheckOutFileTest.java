package com.bradarex.mobile.v3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.fileactions.FileActions;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ConnectorMessage;
import com.bradarex.mvvm.checkout.CheckoutContract;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.preview.ItemPreviewFactory;
import com.bradarex.mvvm.services.ServiceLocator2;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;

/**
 * Check a file out and in again: from the details of a file the signed-in user takes the check-out action and
 * confirms it; the server then holds the file locked by the user. The check-in action then opens the check-in
 * dialog, and its check-in button gives the lock back: the server's file is no longer locked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckOutFileTest {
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
    public void checksTheFileOutAndIn() throws Exception {
        File root = folder.newFolder("files");
        Files.write(new File(root, "plan.docx").toPath(), "the plan".getBytes("UTF-8"));
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity);

        ItemViewModel file = fetch();
        assertNull(((FileViewContract) file).getLockInfo());
        ServiceLocator2.getEventBus().post(new ConnectorMessage(ItemPreviewFactory.create(file)));
        ShadowLooper.idleMainLooper();
        Fragment details = activity.getFragmentManager().findFragmentByTag("DIALOG");
        assertTrue(details instanceof FileDetailsFragment);
        FileActions.create(activity, ItemPreviewFactory.create(file)).showCheckOutPrompt(activity);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 300 && ((FileViewContract) file).getLockInfo() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            file = fetch();
        }
        assertNotNull(((FileViewContract) file).getLockInfo());

        final FileActions actions = FileActions.create(activity, ItemPreviewFactory.create(file));
        final Boolean[] state = new Boolean[1];
        actions.loadCheckoutState(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                state[0] = result;
            }
        });
        for (int i = 0; i < 300 && state[0] == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Boolean.FALSE, state[0]);
        assertTrue(((CheckoutContract) ((FileViewContract) file).getCheckoutState().get()).getCheckoutFlag().get());
        actions.performCheckIn(activity);
        ShadowLooper.idleMainLooper();
        CheckInDialogFragment checkIn = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof CheckInDialogFragment) {
                checkIn = (CheckInDialogFragment) f;
            }
        }
        assertNotNull(checkIn);
        checkIn.getView().findViewById(R.id.btnCheckIn).performClick();
        for (int i = 0; i < 300 && ((FileViewContract) file).getLockInfo() != null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            file = fetch();
        }
        assertNull(((FileViewContract) file).getLockInfo());
        assertFalse(checkIn.isAdded());
    }

    private ItemViewModel fetch() throws Exception {
        AccountModel account = ServiceLocator2.getAccountStore().findAccount(
                ServiceLocator2.getSelectedItemStore().getCurrentUserId());
        final ItemViewModel[] file = new ItemViewModel[1];
        ServiceLocator2.getShareService().getItem(account,
                URI.create("http://127.0.0.1:" + server.getPort() + "/sf/v3/Items/ByPath?path=%2Fplan.docx"), null,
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
        return file[0];
    }

    private void signIn(MainActivity activity) throws Exception {
        ViewModels.getAccountManager().refreshAccount();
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
