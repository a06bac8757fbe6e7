package com.bradarex.mobile.dialogs;

import static com.bradarex.mobile.testing.AppDriver.createMenuItem;
import static com.bradarex.mobile.testing.AppDriver.fragment;
import static com.bradarex.mobile.testing.AppDriver.runTransferService;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.uploadToOpenFolder;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static com.bradarex.mobile.testing.AppDriver.waitForFragment;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFUploadToActivityInternal;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.v3.fragments.UploadOtherFragment;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.services.audio.RecordingService;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/**
 * Record a sound and upload it: from the create menu's upload options the user records audio; the recording service
 * writes the recording to the file the app names; Save hands it to the upload screen, which sends it to the open
 * folder, and the transfer service puts it on the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordAudioUploadTest {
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
    public void uploadsARecordingToTheOpenFolder() throws Exception {
        File home = folder.newFolder("files");
        new File(home, "Projects").mkdir();
        server = new LocalApiServer(home, 0).start();
        Application app = RuntimeEnvironment.getApplication();
        // The device's storage is mounted; the app may record.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        signIn(activity, server);
        assertTrue(waitFor(() -> !ViewModels.getAccountManager().getCurrentAccount().isEmpty()));
        FolderView browse = ViewModels.getViewModel(BrowseViewModel.class);
        com.bradarex.mobile.testing.AppDriver.openFolder(activity, "Projects");
        assertTrue(waitFor(() -> !browse.currentItem().isEmpty()
                && "Projects".equals(browse.currentItem().get().getDisplayName()) && !browse.isBusy().get()));

        // The create button's Upload shows the upload options: Audio opens the recorder.
        createMenuItem(activity, R.id.FABUpload).performClick();
        ShadowLooper.idleMainLooper();
        fragment(activity, UploadOtherFragment.class).getView().findViewById(R.id.btnRecordAudio).performClick();
        RecordAudioFragment recorder = waitForFragment(activity, RecordAudioFragment.class);

        // Record: the app starts its recording service on the file it names, as the system would.
        recorder.getView().findViewById(R.id.recordButton).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        while (!RecordingService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        ServiceController<RecordingService> service = Robolectric.buildService(RecordingService.class, start)
                .create().startCommand(0, 1);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        File recording = new File(start.getStringExtra("inputfilename"));
        byte[] bytes = "a recording's bytes".getBytes("UTF-8");
        if (!recording.exists() || recording.length() == 0) {
            // The shadow recorder writes nothing; a real one writes the sound to the output file.
            Files.write(recording.toPath(), bytes);
        }
        bytes = Files.readAllBytes(recording.toPath());

        // Stop (the system then ends the service), then Save: the recording goes to the upload screen.
        recorder.getView().findViewById(R.id.recordButton).performClick();
        assertEquals(RecordingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        ShadowLooper.idleMainLooper();
        // The screen keeps listening to the recorder after a collection.
        System.gc();
        assertTrue(recorder.isAdded());
        recorder.getView().findViewById(R.id.saveButton).performClick();
        // The upload screen is the one the save starts; screens started before it are passed over.
        Intent[] send = new Intent[1];
        waitFor(() -> {
            for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null && send[0] == null;
                    next = shadowOf(activity).getNextStartedActivity()) {
                if (SFUploadToActivityInternal.class.getName().equals(next.getComponent().getClassName())) {
                    send[0] = next;
                }
            }
            return send[0] != null;
        });
        assertNotNull(send[0]);
        main.pause().stop();
        SFUploadToActivityInternal upload = Robolectric.buildActivity(SFUploadToActivityInternal.class, send[0]).setup().get();

        // The folder picker starts at the open folder; the user takes it.
        uploadToOpenFolder(upload, "Projects");
        runTransferService(app);

        // The recording arrives in the folder under the name the app gave it.
        File arrived = new File(home, "Projects/" + recording.getName());
        assertTrue(waitFor(() -> arrived.exists() && QueueManager.getQueuedItems().isEmpty()));
        assertTrue(recording.getName().startsWith("Recording_") && recording.getName().endsWith(".mp4"));
        assertArrayEquals(bytes, Files.readAllBytes(arrived.toPath()));
    }
}
