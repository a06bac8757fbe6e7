package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.clickRow;
import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.runTransferService;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.uploadToOpenFolder;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static com.bradarex.mobile.testing.AppDriver.waitForFragment;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradarex.mobile.shared.progress.ProgressIntents;
import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFUploadToActivity;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.testing.AppDriver;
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

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * Transfer queue: a file shared to the app is queued while the server cannot be reached, so its upload fails and stays
 * queued; the side bar's "Queue" lists it as failed; the user taps it, and the re-upload prompt's retry sends it to the
 * server once it is back; its progress is reported as the bytes go out, not as the whole size before they do.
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
        // Signed in as SignInTest does, the user leaves the main screen for the app that shares the file.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        signIn(main.get(), server);
        assertTrue(waitFor(() -> !ViewModels.getAccountManager().getCurrentAccount().isEmpty()));
        main.pause().stop();

        // another app shares a file to the account's home folder
        byte[] bytes = new byte[200000];
        java.util.Arrays.fill(bytes, (byte) 'q');
        File shared = new File(folder.newFolder("other"), "note.txt");
        Files.write(shared.toPath(), bytes);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        ActivityController<SFUploadToActivity> sharing = Robolectric.buildActivity(SFUploadToActivity.class, send).setup();
        SFUploadToActivity upload = sharing.get();
        uploadToOpenFolder(upload, "files");
        sharing.pause().stop().destroy();

        // the server is gone while the transfer runs: every attempt fails and the upload stays queued as failed
        server.stop();
        runTransferService(app);
        assertTrue(waitFor(() -> QueueManager.getQueuedItems().size() == 1
                && QueueManager.getQueuedItems().get(0).hasExceededAttempts()));

        // back on the main screen, the side bar's "Queue" opens the queue screen, which lists the failed upload
        main.restart().resume();
        MainActivity activity = main.get();
        clickRow(AppDriver.sideBarRow(activity, activity.getString(R.string.strQueue)));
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
        assertTrue(waitFor(() -> arrived.exists() && QueueManager.getQueuedItems().isEmpty()));
        assertArrayEquals(bytes, Files.readAllBytes(arrived.toPath()));
        // the first progress the transfer service broadcasts (the queue row reads it) is what went out then
        Intent progress = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (progress == null && "com.bradarex.mobile.sfsync.uploadprogressupdated".equals(sent.getAction())) {
                progress = sent;
            }
        }
        assertNotNull(progress);
        assertTrue(progress.getLongExtra(ProgressIntents.progressAction, -1) < bytes.length);
        // the queue screen moves it to its completed rows
        assertTrue(waitFor(queue.getView(), activity.getString(R.string.strTransferCompleted,
                activity.getString(R.string.strUpload))));
        assertEquals(1, count(queue.getView(), "note.txt"));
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
}
