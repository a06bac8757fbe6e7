/*
 * Registers a fake PDF viewer in Robolectric's shadow package manager, then drives MainActivity
 * against a LocalApiServer rooted in a temporary folder through sign-in, the open options dialog
 * and the started-for-result intent. The test then plays the other app: it queries and reads the
 * intent's content uri through the application's content resolver and finally hands back
 * RESULT_OK. Steps after a click idle the main looper or poll with waitFor, because the app posts
 * its UI work and downloads asynchronously.
 */
package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.clickRow;
import static com.bradarex.mobile.testing.AppDriver.fetchItem;
import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.file.FileViewContract;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Open a file in another app: the device has a PDF viewer; the signed-in user opens a server file and picks that
 * viewer in the open options. The file is downloaded and the viewer is started on a content uri with the file's
 * MIME type, through which it reads the file's name and the server's bytes, and then returns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenInOtherAppTest {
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
    public void handsTheDownloadedFileToTheOtherApp() throws Exception {
        File root = folder.newFolder("files");
        Files.write(new File(root, "report.pdf").toPath(), "%PDF-1.4 hello from the server".getBytes("UTF-8"));
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).start();
        Application app = RuntimeEnvironment.getApplication();
        // The device has another app that views PDFs.
        ComponentName viewer = new ComponentName("com.example.pdfviewer", "com.example.pdfviewer.ViewerActivity");
        // The activity info and the intent filter together make the fake viewer resolvable for
        // ACTION_VIEW with application/pdf. Its nonLocalizedLabel is the text the options dialog
        // shows for it, which is how the row is found below.
        ActivityInfo info = new ActivityInfo();
        info.packageName = viewer.getPackageName();
        info.name = viewer.getClassName();
        info.nonLocalizedLabel = "PDF Viewer";
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        assertTrue(waitFor(activity.getWindow().getDecorView(), "user@localhost"));

        // fetchItem reads the item from the running server, and open is called on it directly
        // rather than through the folder list.
        FileViewContract file = fetchItem(server, "/report.pdf");
        file.open(false);
        ShadowLooper.idleMainLooper();
        OpenOptionsDialog options = (OpenOptionsDialog) activity.getFragmentManager().findFragmentByTag("modal");
        View row = find(options.getView(), "PDF Viewer");
        assertNotNull(row);
        clickRow(row);

        // A one-slot array lets the lambda keep the matching intent, since captured locals must be
        // effectively final. Each poll takes the next started-for-result intent off the queue and
        // skips any for other components; once a match is stored, the wait stays true.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && viewer.equals(next.intent.getComponent())) {
                started[0] = next;
            }
            return started[0] != null;
        }));
        Intent view = started[0].intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Without the read-grant flag another app could not open the content uri, so the flag is
        // part of the handoff being checked.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        // The other app reads the name and the bytes through the uri.
        try (Cursor name = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(name.moveToFirst());
            assertTrue(name.getString(name.getColumnIndex(OpenableColumns.DISPLAY_NAME)).endsWith(".pdf"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // transferTo copies the whole stream, so the comparison below checks the full file
            // content served through the uri.
            in.transferTo(bytes);
        }
        assertEquals("%PDF-1.4 hello from the server", bytes.toString("UTF-8"));
        // The other app is done and returns.
        shadowOf(activity).receiveResult(view, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }
}
