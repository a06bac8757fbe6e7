/*
 * Checks both paths behind the side bar's "Help and feedback" row by building each screen from the
 * intent the previous one recorded, because Robolectric records started activities instead of
 * launching them. The send test serves a temporary folder from a local server, points the uploader
 * at it, types a comment and sends it. It then polls until the send screen finishes and reads
 * every zip entry to find the comment. The device-log test needs no server: it waits for the log
 * text to replace the loading message, checks the saved dump file, and unwraps the share chooser.
 */
package com.bradarex.mobile.activities;

import static com.bradarex.mobile.testing.AppDriver.clickRow;
import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.VersionActivity;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.sending.FileApiUploader;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Send log: the side bar's "Help and feedback" opens the about screen, whose send-log button opens the send-log
 * screen; the user types a comment and sends, and the log archive with the comment arrives at the upload service
 * (the local server, which the uploader's host setting points at). A debug build's about screen also opens the
 * device log, which can be shared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendlogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Only the send test starts a server; the other test leaves this null, and tearDown skips it.
     */
    private LocalApiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void sendsTheLogWithTheCommentToTheUploadService() throws Exception {
        File root = folder.newFolder("files");
        server = new LocalApiServer(root, 0).start();
        // The URL takes its port from getPort() because the server was created with 0, and the
        // host must be set before the send button is pressed.
        FileApiUploader.setHost("http://127.0.0.1:" + server.getPort());

        // app start, then the side bar's "Help and feedback" opens the about screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickRow(find(main.getWindow().getDecorView(), main.getString(R.string.strhelpandfeedback)));
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(VersionActivity.class.getName(), help.getComponent().getClassName());

        VersionActivity about = Robolectric.buildActivity(VersionActivity.class, help).setup().get();
        about.findViewById(R.id.btnVersionSendlog).performClick();
        Intent open = shadowOf(about).getNextStartedActivity();
        assertEquals(SendlogActivity.class.getName(), open.getComponent().getClassName());

        SendlogActivity sendlog = Robolectric.buildActivity(SendlogActivity.class, open).setup().get();
        ((EditText) sendlog.findViewById(R.id.edtCrashReportComments)).setText("The list does not refresh");
        sendlog.findViewById(R.id.btnSendlog).performClick();

        // Each round sleeps 20 ms so that real time passes, then runs the main looper's queued
        // work; 500 rounds bound the wait to about 10 seconds.
        for (int i = 0; i < 500 && !sendlog.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(sendlog.isFinishing());
        // Only files ending in .zip count, and exactly one upload is expected.
        File[] sent = root.listFiles((dir, name) -> name.endsWith(".zip"));
        assertEquals(1, sent.length);
        assertTrue(entries(sent[0]).contains("The list does not refresh"));
    }

    @Test
    public void aboutScreenShowsTheDeviceLogAndSharesIt() throws Exception {
        // debug build: the about screen's logcat button opens the device log
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickRow(find(main.getWindow().getDecorView(), main.getString(R.string.strhelpandfeedback)));
        VersionActivity about = Robolectric.buildActivity(VersionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.logcat).performClick();
        Intent open = shadowOf(about).getNextStartedActivity();
        assertEquals(LogCatActivity.class.getName(), open.getComponent().getClassName());

        LogCatActivity logcat = Robolectric.buildActivity(LogCatActivity.class, open).setup().get();
        TextView log = logcat.findViewById(R.id.textView);
        // waitFor succeeds once the text view no longer holds the loading string; contentEquals
        // compares it with the view's CharSequence.
        assertTrue(waitFor(() -> !logcat.getString(R.string.strLoading).contentEquals(log.getText())));
        assertTrue(new File(logcat.getFilesDir(), "logcat.txt").exists());

        // share: the chooser gets the saved dump
        shadowOf(logcat).clickMenuItem(R.id.action_shareLog);
        // The started activity is the chooser, and the send intent it offers is wrapped in
        // EXTRA_INTENT.
        Intent send = shadowOf(logcat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(logcat.getPackageName() + " - Log", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The text of all entries of a zip archive. */
    private static String entries(File zip) throws Exception {
        // The bytes of all entries go into one buffer without separators, so the search spans
        // every file in the archive.
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buf = new byte[8192];
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                // read returns -1 at the end of the current entry, which ends the inner loop;
                // getNextEntry then moves on and returns null after the last entry.
                for (int n; (n = in.read(buf)) > 0; ) {
                    text.write(buf, 0, n);
                }
            }
        }
        // Decoding once at the end keeps a multi-byte character that was split across two reads
        // intact.
        return text.toString("UTF-8");
    }
}
