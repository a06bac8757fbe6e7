package com.bradarex.mobile.camera;

import static com.bradarex.mobile.testing.AppDriver.createMenuItem;
import static com.bradarex.mobile.testing.AppDriver.fragment;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;

import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.v3.fragments.UploadOtherFragment;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.file.TempFile;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Record a video with the app's own camera screen and upload it: the device has no camera app, so the upload options'
 * Video opens the camera screen in video mode; the shutter starts and stops the recording, the preview shows it, the
 * user keeps it and uploads it to the open folder, and the transfer service puts it on the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraVideoUploadTest.FilmingRecorder.class)
public class CameraVideoUploadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;

    /** The device recorder: tells the test the file the app has it record to. */
    @Implements(MediaRecorder.class)
    public static class FilmingRecorder extends ShadowMediaRecorder {
        static String output;

        @Implementation
        @Override
        protected void start() {
            super.start();
            output = getOutputPath();
        }
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void uploadsAVideoRecordedOnTheCameraScreenToTheOpenFolder() throws Exception {
        File home = folder.newFolder("files");
        new File(home, "Projects").mkdir();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new LocalApiServer(home, 0).start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The device has a back camera that films 720p, but no camera app.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                8000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        signIn(activity, server);
        assertTrue(waitFor(() -> !ViewModels.getAccountManager().getCurrentAccount().isEmpty()));
        FolderView browse = ViewModels.getViewModel(BrowseViewModel.class);
        com.bradarex.mobile.testing.AppDriver.openFolder(activity, "Projects");
        assertTrue(waitFor(() -> !browse.currentItem().isEmpty()
                && "Projects".equals(browse.currentItem().get().getDisplayName()) && !browse.isBusy().get()));

        // Upload > Video opens the app's camera screen.
        createMenuItem(activity, R.id.FABUpload).performClick();
        ShadowLooper.idleMainLooper();
        fragment(activity, UploadOtherFragment.class).getView().findViewById(R.id.btnVideo).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraPreviewActivity.class.getName(), shot.intent.getComponent().getClassName());
        assertEquals(9347, shot.requestCode);
        main.pause().stop();
        ActivityController<CameraPreviewActivity> cameraScreen =
                Robolectric.buildActivity(CameraPreviewActivity.class, shot.intent).setup();
        CameraPreviewActivity camera = cameraScreen.get();

        // The shutter starts recording to the file the app names; a real recorder fills it, the shadow one does not.
        FilmingRecorder.output = null;
        camera.findViewById(R.id.button_shutter_press).performClick();
        assertNotNull("recording not started", FilmingRecorder.output);
        File recording = new File(FilmingRecorder.output);
        byte[] bytes = "a video's bytes".getBytes("UTF-8");
        if (!recording.exists() || recording.length() == 0) {
            Files.write(recording.toPath(), bytes);
        }
        bytes = Files.readAllBytes(recording.toPath());

        // The shutter again stops it; the preview opens on the recording.
        camera.findViewById(R.id.button_shutter_press).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult review = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(VideoPlayActivity.class.getName(), review.intent.getComponent().getClassName());
        cameraScreen.pause().stop();
        VideoPlayActivity preview = Robolectric.buildActivity(VideoPlayActivity.class, review.intent).setup().get();

        // The user keeps it; the camera screen hands it back to the main screen, which opens the upload screen.
        Intent kept = CameraScreenUploadTest.keepAndUpload(preview, R.id.button_StoreVideo, review, cameraScreen, shot, main,
                app);

        // The video arrives in the folder as recorded, under the recording's name, and its capture file is removed.
        File arrived = new File(home, "Projects/" + recording.getName());
        assertTrue(waitFor(() -> arrived.exists() && QueueManager.getQueuedItems().isEmpty()));
        assertArrayEquals(bytes, Files.readAllBytes(arrived.toPath()));
        assertEquals(recording.getPath(), ((TempFile) kept.getExtras().get("capture_temp_file")).getLocalPath());
        assertFalse(recording.exists());
    }
}
