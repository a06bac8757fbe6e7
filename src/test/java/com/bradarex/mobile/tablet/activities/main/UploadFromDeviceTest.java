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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;

import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFUploadToActivity;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

/**
 * Upload from the device: on the main screen the user taps the create button and Upload; the app opens the system
 * document picker, which hands back a document's content Uri; the upload screen sends it to the open folder, which
 * the user picks, and the transfer service puts it on the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadFromDeviceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;
    private static File document;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The device's documents, as the system picker's provider serves them. */
    public static class DeviceDocuments extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{document.getName(), document.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(document, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void uploadsAPickedDocumentToTheOpenFolder() throws Exception {
        File home = folder.newFolder("files");
        new File(home, "Projects").mkdir();
        server = new LocalApiServer(home, 0).start();
        byte[] bytes = "picked on the device".getBytes("UTF-8");
        document = new File(folder.newFolder("device"), "minutes.txt");
        Files.write(document.toPath(), bytes);
        Robolectric.setupContentProvider(DeviceDocuments.class, "com.android.externalstorage.documents");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        signIn(activity, server);
        assertTrue(waitFor(() -> !ViewModels.getAccountManager().getCurrentAccount().isEmpty()));
        // The main screen opens the home folder; the user opens its folder.
        FolderView browse = ViewModels.getViewModel(BrowseViewModel.class);
        com.bradarex.mobile.testing.AppDriver.openFolder(activity, "Projects");
        assertTrue(waitFor(() -> !browse.currentItem().isEmpty()
                && "Projects".equals(browse.currentItem().get().getDisplayName()) && !browse.isBusy().get()));

        // The create button's menu: Upload shows the upload options, whose document button opens the system picker.
        View uploadItem = createMenuItem(activity, R.id.FABUpload);
        assertEquals(View.VISIBLE, uploadItem.getVisibility());
        uploadItem.performClick();
        ShadowLooper.idleMainLooper();
        fragment(activity, UploadOtherFragment.class).getView().findViewById(R.id.btnUploadSAF).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());

        // The picker hands back the document; the app opens its upload screen for it.
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Aminutes.txt");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SFUploadToActivity.class.getName(), send.getComponent().getClassName());
        main.pause().stop();
        SFUploadToActivity upload = Robolectric.buildActivity(SFUploadToActivity.class, send).setup().get();

        // The folder picker starts at the open folder; the user takes it.
        uploadToOpenFolder(upload, "Projects");

        // The queue asked for the transfer service; it runs as the system would start it.
        runTransferService(app);

        File arrived = new File(home, "Projects/minutes.txt");
        assertTrue(waitFor(() -> arrived.exists() && QueueManager.getQueuedItems().isEmpty()));
        assertArrayEquals(bytes, Files.readAllBytes(arrived.toPath()));
    }
}
