package com.bradarex.mobile.camera;

import static com.bradarex.mobile.testing.AppDriver.createMenuItem;
import static com.bradarex.mobile.testing.AppDriver.fragment;
import static com.bradarex.mobile.testing.AppDriver.runTransferService;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.uploadToOpenFolder;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFUploadToActivityInternal;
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
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * Take a photo with the app's own camera screen and upload it: the device has no camera app, so the upload options'
 * Photo opens the camera screen; its shutter takes a picture, the preview shows it, the user keeps it and uploads it
 * to the open folder, and the transfer service puts it on the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraScreenUploadTest.TakingCamera.class)
public class CameraScreenUploadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;

    /** The device camera: a picture taken calls back, on the main thread, with the JPEG its sensor gives. */
    @Implements(Camera.class)
    public static class TakingCamera extends ShadowCamera {
        static byte[] sensor;
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(sensor, camera));
        }
    }

    /** Waits for the activity to start one of the type for a result; what else it starts on resume is passed by. */
    /**
     * The user keeps the capture on its preview: the camera screen hands it back to the main screen, which opens the
     * upload screen; the user uploads to the open folder and the transfer service runs. Gives the camera's result.
     */
    static Intent keepAndUpload(Activity preview, int keepButton, ShadowActivity.IntentForResult review,
            ActivityController<CameraPreviewActivity> cameraScreen, ShadowActivity.IntentForResult shot,
            ActivityController<MainActivity> main, Application app) throws Exception {
        CameraPreviewActivity camera = cameraScreen.get();
        MainActivity activity = main.get();
        preview.findViewById(keepButton).performClick();
        assertTrue(preview.isFinishing());
        shadowOf(camera).receiveResult(review.intent, shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent());
        assertTrue(camera.isFinishing());
        Intent kept = shadowOf(camera).getResultIntent();
        shadowOf(activity).receiveResult(shot.intent, shadowOf(camera).getResultCode(), kept);
        cameraScreen.destroy();
        main.restart().start().resume();
        Intent send = shadowOf(activity).getNextStartedActivity();
        while (!SFUploadToActivityInternal.class.getName().equals(send.getComponent().getClassName())) {
            send = shadowOf(activity).getNextStartedActivity();
        }
        main.pause().stop();
        SFUploadToActivityInternal upload = Robolectric.buildActivity(SFUploadToActivityInternal.class, send).setup().get();
        uploadToOpenFolder(upload, "Projects");
        runTransferService(app);
        return kept;
    }

    private static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> type)
            throws InterruptedException {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        assertTrue(type.getSimpleName() + " not started", waitFor(() -> {
            while (next[0] == null || !type.getName().equals(next[0].intent.getComponent().getClassName())) {
                next[0] = shadowOf(activity).getNextStartedActivityForResult();
                if (next[0] == null) {
                    return false;
                }
            }
            return true;
        }));
        return next[0];
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void uploadsAPhotoTakenOnTheCameraScreenToTheOpenFolder() throws Exception {
        File home = folder.newFolder("files");
        new File(home, "Projects").mkdir();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new LocalApiServer(home, 0).start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The device has a back camera but no camera app.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Bitmap scene = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        scene.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        TakingCamera.sensor = jpeg.toByteArray();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        signIn(activity, server);
        assertTrue(waitFor(() -> !ViewModels.getAccountManager().getCurrentAccount().isEmpty()));
        FolderView browse = ViewModels.getViewModel(BrowseViewModel.class);
        com.bradarex.mobile.testing.AppDriver.openFolder(activity, "Projects");
        assertTrue(waitFor(() -> !browse.currentItem().isEmpty()
                && "Projects".equals(browse.currentItem().get().getDisplayName()) && !browse.isBusy().get()));

        // Upload > Photo opens the app's camera screen.
        createMenuItem(activity, R.id.FABUpload).performClick();
        ShadowLooper.idleMainLooper();
        fragment(activity, UploadOtherFragment.class).getView().findViewById(R.id.btnPhoto).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraPreviewActivity.class.getName(), shot.intent.getComponent().getClassName());
        main.pause().stop();
        ActivityController<CameraPreviewActivity> cameraScreen =
                Robolectric.buildActivity(CameraPreviewActivity.class, shot.intent).setup();
        CameraPreviewActivity camera = cameraScreen.get();

        // The shutter takes the picture; the preview shows it.
        camera.findViewById(R.id.button_shutter_press).performClick();
        ShadowActivity.IntentForResult review = startedForResult(camera, ImageDisplayActivity.class);
        cameraScreen.pause().stop();
        ImageDisplayActivity preview = Robolectric.buildActivity(ImageDisplayActivity.class, review.intent)
                .setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.camera_jpeg_preview)).getDrawable())
                .getBitmap();
        assertEquals(64, shown.getWidth());
        int pixel = shown.getPixel(32, 24);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);

        // The user keeps it; the camera screen hands it back to the main screen, which opens the upload screen.
        Intent kept = keepAndUpload(preview, R.id.button_StoreJPEG, review, cameraScreen, shot, main, app);

        // The photo arrives in the folder as the camera took it, and its capture file is removed.
        File projects = new File(home, "Projects");
        assertTrue(waitFor(() -> projects.listFiles().length == 1 && QueueManager.getQueuedItems().isEmpty()));
        File arrived = projects.listFiles()[0];
        assertTrue(arrived.getName().endsWith(".jpg"));
        assertArrayEquals(TakingCamera.sensor, Files.readAllBytes(arrived.toPath()));
        assertFalse(new File(((TempFile) kept.getExtras().get("capture_temp_file")).getLocalPath()).exists());
    }

    @Test
    public void cameraScreenKeepsOnePreviewWhenPausedAndResumed() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Robolectric.buildActivity(MainActivity.class).setup();

        // The screen goes off and on twice while the camera screen is open.
        ActivityController<CameraPreviewActivity> cameraScreen = Robolectric.buildActivity(
                CameraPreviewActivity.class, new Intent(app, CameraPreviewActivity.class)).setup();
        cameraScreen.pause().resume().pause().resume();

        FrameLayout preview = cameraScreen.get().findViewById(R.id.camera_preview);
        assertEquals(1, preview.getChildCount());
    }
}
