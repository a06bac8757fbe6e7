package com.bradarex.mobile.tablet.activities;

import static com.bradarex.mobile.testing.AppDriver.runTransferService;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.uploadToOpenFolder;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.sync.QueueManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Share to the app: another app sends a file (ACTION_SEND with EXTRA_STREAM) to the upload screen of a signed-in
 * device; the user picks the account's home folder in the folder picker and taps Upload; the queue starts the
 * transfer service, which sends the file to the server. A file another app names inside this app's own data folder
 * is not taken: the upload screen closes without offering it.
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
        // Signed in as SignInTest does, the user leaves the main screen for the app that shares the file.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        signIn(main.get(), server);
        assertTrue(waitFor(() -> !ViewModels.getAccountManager().getCurrentAccount().isEmpty()));
        main.pause().stop();

        byte[] bytes = "shared from another app".getBytes("UTF-8");
        File shared = new File(folder.newFolder("other"), "note.txt");
        Files.write(shared.toPath(), bytes);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        SFUploadToActivity upload = Robolectric.buildActivity(SFUploadToActivity.class, send).setup().get();

        // The upload dialog asks for a destination; its destination row opens the folder picker at the home folder.
        uploadToOpenFolder(upload, "files");

        List<QueueItem> queued = QueueManager.getQueuedItems();
        assertEquals(1, queued.size());
        assertEquals("note.txt", queued.get(0).getDestinationName());

        // The queue asked for the transfer service; it runs as the system would start it.
        runTransferService(app);

        File arrived = new File(home, "note.txt");
        assertTrue(waitFor(() -> arrived.exists() && QueueManager.getQueuedItems().isEmpty()));
        assertArrayEquals(bytes, Files.readAllBytes(arrived.toPath()));
        assertTrue(QueueManager.getQueuedItems().isEmpty());

        File own = new File(app.getFilesDir(), "own.txt");
        Files.write(own.toPath(), bytes);
        Intent sendOwn = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own));
        SFUploadToActivity refused = Robolectric.buildActivity(SFUploadToActivity.class, sendOwn).setup().get();
        assertTrue(waitFor(refused::isFinishing));
        assertTrue(QueueManager.getQueuedItems().isEmpty());
    }
}
