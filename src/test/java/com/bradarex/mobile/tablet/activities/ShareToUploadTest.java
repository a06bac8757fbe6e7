package com.bradarex.mobile.tablet.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.sync.TransferService;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.tablet.upload.UploadToFragment;
import com.bradarex.mobile.tablet.upload.UploadTreeViewFragment;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Share to the app: another app sends a file (ACTION_SEND with EXTRA_STREAM) to the upload screen of a signed-in
 * device; the user picks the account's home folder in the folder picker and taps Upload; the queue starts the
 * transfer service, which sends the file to the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareToUploadTest {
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
    public void uploadsASharedFileToTheHomeFolder() throws Exception {
        File home = folder.newFolder("files");
        server = new LocalApiServer(home, 0).start();
        signIn();

        byte[] bytes = "shared from another app".getBytes("UTF-8");
        File shared = new File(folder.newFolder("other"), "note.txt");
        Files.write(shared.toPath(), bytes);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        SFUploadToActivity upload = Robolectric.buildActivity(SFUploadToActivity.class, send).setup().get();

        // The upload dialog asks for a destination; its destination row opens the folder picker at the home folder.
        UploadToFragment dialog = waitForFragment(upload, UploadToFragment.class);
        dialog.getView().findViewById(R.id.UpLoadTo_Destination_Root).performClick();
        UploadTreeViewFragment picker = waitForFragment(upload, UploadTreeViewFragment.class);
        picker.getView().findViewById(R.id.UploadTreeView_SelectFolderButton).performClick();
        TextView destination = dialog.getView().findViewById(R.id.UploadTo_Destination_TextView);
        waitUntil(() -> "files".contentEquals(destination.getText()));
        dialog.getView().findViewById(R.id.UploadTo_UploadButton).performClick();
        waitUntil(upload::isFinishing);

        List<QueueItem> queued = QueueManager.getQueuedItems();
        assertEquals(1, queued.size());
        assertEquals("note.txt", queued.get(0).getDestinationName());

        // The queue asked for the transfer service; it runs as the system would start it.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !TransferService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        Robolectric.buildService(TransferService.class, started).create().startCommand(0, 1);

        File arrived = new File(home, "note.txt");
        waitUntil(() -> arrived.exists() && QueueManager.getQueuedItems().isEmpty());
        assertArrayEquals(bytes, Files.readAllBytes(arrived.toPath()));
        assertTrue(QueueManager.getQueuedItems().isEmpty());
    }

    /** Signs in as SignInTest does, then leaves the main screen for the app that shares the file. */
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
}
