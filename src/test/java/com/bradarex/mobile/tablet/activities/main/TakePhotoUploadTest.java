package com.bradarex.mobile.tablet.activities.main;

import static com.bradarex.mobile.testing.AppDriver.createMenuItem;
import static com.bradarex.mobile.testing.AppDriver.fragment;
import static com.bradarex.mobile.testing.AppDriver.runTransferService;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.uploadToOpenFolder;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFUploadToActivityInternal;
import com.bradarex.mobile.v3.fragments.UploadOtherFragment;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Take a photo and upload it: from the create menu's upload options the user takes a photo; the system camera app
 * writes the picture to the Uri the app passed; the upload screen sends it to the open folder, which the user picks,
 * and the transfer service puts it on the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePhotoUploadTest {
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
    public void uploadsATakenPhotoToTheOpenFolder() throws Exception {
        File home = folder.newFolder("files");
        new File(home, "Projects").mkdir();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new LocalApiServer(home, 0).start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The device has a camera app.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, camera);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        signIn(activity, server);
        assertTrue(waitFor(() -> !ViewModels.getAccountManager().getCurrentAccount().isEmpty()));
        FolderView browse = ViewModels.getViewModel(BrowseViewModel.class);
        com.bradarex.mobile.testing.AppDriver.openFolder(activity, "Projects");
        assertTrue(waitFor(() -> !browse.currentItem().isEmpty()
                && "Projects".equals(browse.currentItem().get().getDisplayName()) && !browse.isBusy().get()));

        // The create button's Upload shows the upload options: Photo opens the camera app.
        createMenuItem(activity, R.id.FABUpload).performClick();
        ShadowLooper.idleMainLooper();
        fragment(activity, UploadOtherFragment.class).getView().findViewById(R.id.btnPhoto).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());

        // The camera writes the picture where the app asked and returns.
        byte[] bytes = "a photo's bytes".getBytes("UTF-8");
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(bytes);
        }
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SFUploadToActivityInternal.class.getName(), send.getComponent().getClassName());
        main.pause().stop();
        SFUploadToActivityInternal upload = Robolectric.buildActivity(SFUploadToActivityInternal.class, send).setup().get();

        // The folder picker starts at the open folder; the user takes it.
        uploadToOpenFolder(upload, "Projects");

        // The queue asked for the transfer service; it runs as the system would start it.
        runTransferService(app);

        // The photo arrives in the folder under the camera file's name.
        File projects = new File(home, "Projects");
        assertTrue(waitFor(() -> projects.listFiles().length == 1 && QueueManager.getQueuedItems().isEmpty()));
        File arrived = projects.listFiles()[0];
        assertTrue(arrived.getName().endsWith(".jpg"));
        assertArrayEquals(bytes, Files.readAllBytes(arrived.toPath()));
    }
}
