package com.bradarex.mobile.v3.fragments;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.sync.TransferService;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFUploadToActivity;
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
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Transfer queue: a file shared to the app is queued while the server cannot be reached, so its upload fails and stays
 * queued; the side bar's "Queue" lists it as failed; the user taps it, and the re-upload prompt's retry sends it to the
 * server once it is back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransferQueueTest {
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
    public void retriesAFailedUploadFromTheQueueScreen() throws Exception {
        File home = folder.newFolder("files");
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new LocalApiServer(home, port).start();
        ActivityController<MainActivity> main = signIn();

        // another app shares a file to the account's home folder
        byte[] bytes = "queued while offline".getBytes("UTF-8");
        File shared = new File(folder.newFolder("other"), "note.txt");
        Files.write(shared.toPath(), bytes);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        ActivityController<SFUploadToActivity> sharing = Robolectric.buildActivity(SFUploadToActivity.class, send).setup();
        SFUploadToActivity upload = sharing.get();
        UploadToFragment dialog = waitForFragment(upload, UploadToFragment.class);
        dialog.getView().findViewById(R.id.UpLoadTo_Destination_Root).performClick();
        UploadTreeViewFragment picker = waitForFragment(upload, UploadTreeViewFragment.class);
        picker.getView().findViewById(R.id.UploadTreeView_SelectFolderButton).performClick();
        TextView destination = dialog.getView().findViewById(R.id.UploadTo_Destination_TextView);
        waitUntil(() -> "files".contentEquals(destination.getText()));
        dialog.getView().findViewById(R.id.UploadTo_UploadButton).performClick();
        waitUntil(upload::isFinishing);
        sharing.pause().stop().destroy();

        // the server is gone while the transfer runs: every attempt fails and the upload stays queued as failed
        server.stop();
        runTransferService(app);
        waitUntil(() -> QueueManager.getQueuedItems().size() == 1
                && QueueManager.getQueuedItems().get(0).hasExceededAttempts());

        // back on the main screen, the side bar's "Queue" opens the queue screen, which lists the failed upload
        main.restart().resume();
        MainActivity activity = main.get();
        clickSideBar(activity, activity.getString(R.string.strQueue));
        SFGenericQueueFragment queue = waitForFragment(activity, SFGenericQueueFragment.class);
        View row = find(queue.getView(), "note.txt");
        assertNotNull(row);
        assertNotNull(find(queue.getView(), activity.getString(R.string.strTapToRetry)));

        // the user taps the failed upload and retries it once the server is back
        server.start();
        while (row.getId() != R.id.queue_item_root) {
            row = (View) row.getParent();
        }
        row.performClick();
        ReuploadDialog reupload = waitForFragment(activity, ReuploadDialog.class);
        reupload.getView().findViewById(R.id.btnRetry).performClick();
        runTransferService(app);

        File arrived = new File(home, "note.txt");
        waitUntil(() -> arrived.exists() && QueueManager.getQueuedItems().isEmpty());
        assertArrayEquals(bytes, Files.readAllBytes(arrived.toPath()));
        // the queue screen moves it to its completed rows
        waitUntil(() -> find(queue.getView(), activity.getString(R.string.strTransferCompleted,
                activity.getString(R.string.strUpload))) != null);
        assertEquals(1, count(queue.getView(), "note.txt"));
    }

    /** Runs the transfer service as the system starts it for the queue's next start request. */
    private static void runTransferService(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !TransferService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        Robolectric.buildService(TransferService.class, started).create().startCommand(0, 1);
    }

    private static void clickSideBar(Activity activity, String label) {
        View row = find(activity.getWindow().getDecorView(), label);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> sideBar = (AdapterView<?>) row.getParent();
        sideBar.performItemClick(row, sideBar.getPositionForView(row), 0);
        ShadowLooper.idleMainLooper();
    }

    /** Signs in as SignInTest does, then leaves the main screen for the app that shares the file. */
    private ActivityController<MainActivity> signIn() throws Exception {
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
        return main;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int count(View view, String text) {
        int n = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += count(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return n;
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
