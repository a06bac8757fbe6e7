/*
 * Signs in through the main screen against a local server, then starts the picker with an intent
 * carrying a temporary file's uri and name, which opens the folder tree for choosing where to
 * save. After the main looper runs, it scans the application's registered receivers for one
 * declared inside the upload tree fragment whose filter holds the connectivity action. Finally it
 * taps the close button and takes the picker through to destroy.
 */
package com.bradarex.mobile.tablet.activities;

import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static com.bradarex.mobile.testing.AppDriver.waitForFragment;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/**
 * Save for another app: another app hands the picker a file to save; on a signed-in device the picker shows the
 * account's folders to save it in, and while it shows, a change of connectivity reaches its folder list, which
 * reconnects the app. The user then closes the picker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataPickerSaveTest {
    /**
     * Holds both the server's file root and, outside it, the file handed over for saving.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;

    /**
     * Stops the server only if the test got far enough to start one.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theFolderListListensForConnectivityWhileItShows() throws Exception {
        // The server's root starts empty; the file to save lives beside it, not in it.
        server = new LocalApiServer(folder.newFolder("files"), 0).start();
        File minutes = folder.newFile("minutes.txt");
        Files.write(minutes.toPath(), "minutes".getBytes("UTF-8"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        signIn(main.get(), server);
        // Sign-in finishes asynchronously; polling for a current account makes sure the picker
        // starts on a signed-in device.
        assertTrue(waitFor(() -> !ViewModels.getAccountManager().getCurrentAccount().isEmpty()));
        // Pausing and stopping the main screen models the user leaving it for the other app before
        // the picker opens.
        main.pause().stop();

        Application app = RuntimeEnvironment.getApplication();
        // Granted before the picker is created, so the permission is already held during the
        // picker's setup.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Another app hands over a file to save: its intent carries the file.
        Intent save = new Intent().setData(Uri.fromFile(minutes))
                .putExtra("com.bradarex.mobile.shared.fileName", "minutes.txt");
        ActivityController<DataPickerActivity> picker = Robolectric.buildActivity(DataPickerActivity.class, save).setup();
        // The fragment appears asynchronously; idling the main looper afterwards runs work already
        // posted, so registrations it posts are done before the scan.
        waitForFragment(picker.get(), UploadTreeViewFragment.class);
        ShadowLooper.idleMainLooper();
        boolean listening = false;
        // Matching on the enclosing class lets a nested or anonymous receiver declared in
        // UploadTreeViewFragment count, and |= keeps the flag set once any wrapper matches.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            listening |= wrapper.getBroadcastReceiver().getClass().getEnclosingClass() == UploadTreeViewFragment.class
                    && wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(listening);

        // isFinishing is checked right after the click, so the close button must call finish
        // synchronously.
        picker.get().findViewById(R.id.dialog_titlebar_close_button).performClick();
        assertTrue(picker.get().isFinishing());
        // Completes the lifecycle so the picker's and its fragments' teardown runs inside the
        // test.
        picker.pause().stop().destroy();
    }
}
