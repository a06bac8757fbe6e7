package com.bradarex.mobile.services;

import static com.bradarex.mobile.testing.AppDriver.createMenuItem;
import static com.bradarex.mobile.testing.AppDriver.fragment;
import static com.bradarex.mobile.testing.AppDriver.runTransferService;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.uploadToOpenFolder;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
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
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.v3.fragments.UploadOtherFragment;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.services.ServiceLocator2;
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
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * The folder watcher the app's screens start: it watches the account's decrypted-files folder and, when it starts,
 * clears what earlier opens left there but keeps files the upload queue still needs. A photo taken and queued for
 * upload stays and the transfer service puts it on the server; a left-over decrypted copy is gone. The watcher itself
 * never uploads: it only deletes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderWatcherUploadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;
    private ServiceController<SFFileWatcherService> watcher;

    @After
    public void tearDown() {
        if (watcher != null) {
            watcher.destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void keepsTheQueuedPhotoForUploadAndClearsLeftOvers() throws Exception {
        File home = folder.newFolder("files");
        new File(home, "Projects").mkdir();
        server = new LocalApiServer(home, 0).start();
        // The device's storage is mounted, so the decrypted-files folder is in the app's external files folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        signIn(activity, server);
        assertTrue(waitFor(() -> !ViewModels.getAccountManager().getCurrentAccount().isEmpty()));
        FolderView browse = ViewModels.getViewModel(BrowseViewModel.class);
        com.bradarex.mobile.testing.AppDriver.openFolder(activity, "Projects");
        assertTrue(waitFor(() -> !browse.currentItem().isEmpty()
                && "Projects".equals(browse.currentItem().get().getDisplayName()) && !browse.isBusy().get()));
        AccountModel account = ViewModels.getAccountManager().getCurrentAccount().reset();
        // A decrypted copy an earlier open left in the watched folder.
        File leftOver = new File(ServiceLocator2.getFileStorage().getDecryptedFolder(account, false), "old.docx");
        Files.write(leftOver.toPath(), "opened before".getBytes("UTF-8"));

        // The user takes a photo and queues it for upload to the open folder.
        createMenuItem(activity, R.id.FABUpload).performClick();
        ShadowLooper.idleMainLooper();
        fragment(activity, UploadOtherFragment.class).getView().findViewById(R.id.btnPhoto).performClick();
        ShadowLooper.idleMainLooper();
        Intent shot = shadowOf(activity).getNextStartedActivityForResult().intent;
        byte[] bytes = "a photo's bytes".getBytes("UTF-8");
        try (OutputStream out = app.getContentResolver().openOutputStream(
                (Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(bytes);
        }
        shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, null);
        Intent send = shadowOf(activity).getNextStartedActivity();
        main.pause().stop();
        uploadToOpenFolder(Robolectric.buildActivity(SFUploadToActivityInternal.class, send).setup().get(), "Projects");

        // The watcher the screens asked for runs as the system starts it: it watches the account's folder and clears
        // the left-over, but not the photo waiting in the queue.
        Intent start = null;
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (SFFileWatcherService.class.getName().equals(started.getComponent().getClassName())) {
                start = started;
            }
        }
        assertNotNull("no screen started the folder watcher", start);
        watcher = Robolectric.buildService(SFFileWatcherService.class, start).create().startCommand(0, 1);
        assertTrue(waitFor(() -> !leftOver.exists()));

        // The queued photo is still there for the transfer service, which puts it on the server.
        runTransferService(app);
        File projects = new File(home, "Projects");
        assertTrue(waitFor(() -> projects.listFiles().length == 1 && QueueManager.getQueuedItems().isEmpty()));
        assertArrayEquals(bytes, Files.readAllBytes(projects.listFiles()[0].toPath()));
    }
}
