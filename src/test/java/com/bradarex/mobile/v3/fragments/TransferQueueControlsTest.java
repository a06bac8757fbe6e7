/*
 * Drives a full pause, cancel and resume cycle against a local server with Robolectric. The test
 * signs in, backgrounds the main activity, and queues two uploads through share(). Each share()
 * call runs the upload-to activity from a send intent to its end. The main activity is then
 * brought back and the queue screen is reached through the side bar. The queue screen's view comes
 * from queueView, which polls the fragment manager, and fragment does the same with an attach
 * wait. Queue contents are read through QueueManager's static item list at each step. The server's
 * home folder on disk shows which uploads arrived.
 */
package com.bradarex.mobile.v3.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFUploadToActivity;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.tablet.upload.UploadToFragment;
import com.bradarex.mobile.tablet.upload.UploadTreeViewFragment;
import com.bradarex.mobile.testing.AppDriver;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/**
 * Queue screen controls: two files shared to the app wait in the queue; on the queue screen the user pauses
 * transfers (the transfer service then sends nothing), cancels one upload with its row's button, and enables
 * transfers again: the other upload reaches the server, the cancelled one never does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransferQueueControlsTest {
    /**
     * A fresh folder is made for each run and removed afterwards; it holds both the server's home
     * folder and the shared source files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept in a field so tearDown can stop the server even when an assertion fails partway; it
     * stays null if folder creation throws first.
     */
    private LocalApiServer server;

    @After
    public void tearDown() {
        // The null check covers a failure that happens before the server was started.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void pausesCancelsAndResumesUploads() throws Exception {
        // Uploads that reach the server appear here as plain files, which is how later steps tell
        // sent from unsent.
        File home = folder.newFolder("files");
        server = new LocalApiServer(home, 0).start();
        // setup() takes the activity through create, start and resume so that signIn has a visible
        // screen to drive.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        AppDriver.signIn(activity, server);
        // waitFor returns false on timeout, so wrapping it in assertTrue turns a stalled sign-in
        // into a test failure instead of a later confusing one.
        assertTrue(AppDriver.waitFor(() -> !ViewModels.getAccountManager().getCurrentAccount().isEmpty()));
        // The main screen is paused and stopped so the two shares run as if the user had left the
        // app; it is restarted before the queue screen is opened.
        main.pause().stop();
        Application app = RuntimeEnvironment.getApplication();
        // Only the kept file's bytes are needed later, to compare with what arrives; the dropped
        // file's bytes are ignored because that file must never arrive.
        byte[] kept = share("kept.txt");
        share("dropped.txt");
        // No transfer service has run yet, so both shares must sit in the queue at this point.
        assertEquals(2, QueueManager.getQueuedItems().size());

        // the side bar's "Queue" lists both uploads as pending
        main.restart().resume();
        // sideBarRow returns a view somewhere inside the row, so the loop climbs parents until it
        // reaches the AdapterView's direct child, which is the view performItemClick expects.
        View queueRow = AppDriver.sideBarRow(activity, activity.getString(R.string.strQueue));
        while (!(queueRow.getParent() instanceof AdapterView)) {
            queueRow = (View) queueRow.getParent();
        }
        AdapterView<?> sideBar = (AdapterView<?>) queueRow.getParent();
        // The item click needs the row's position in the adapter; the id argument is passed as 0.
        sideBar.performItemClick(queueRow, sideBar.getPositionForView(queueRow), 0);
        // queueView is called again on each poll because the queue fragment may not be attached,
        // or may have no view, when polling starts.
        assertTrue(AppDriver.waitFor(() -> queueView(activity) != null && AppDriver.shows(queueView(activity), "dropped.txt")));
        // This view is captured once, and the later pause, status and enable lookups search it.
        View queue = queueView(activity);
        assertTrue(AppDriver.shows(queue, "kept.txt"));

        // pause: the transfer service runs but sends nothing
        AppDriver.click(AppDriver.find(queue, activity.getString(R.string.strPauseTransfers)));
        // The button's label switching to the enable text is what shows the pause was applied.
        assertTrue(AppDriver.shows(queue, activity.getString(R.string.strEnableTransfers)));
        // The service is started while transfers are paused, so any upload it sent would show up
        // in the checks below.
        AppDriver.runTransferService(app);
        // 30 rounds of 100 ms give the service about three seconds of real time, and idling the
        // main looper each round runs any work it posted there.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Both items still queued and no kept.txt in the home folder together show that nothing
        // was sent.
        assertEquals(2, QueueManager.getQueuedItems().size());
        assertFalse(new File(home, "kept.txt").exists());
        // Both rows read the pending status, formatted with the upload label.
        assertTrue(AppDriver.shows(queue, activity.getString(R.string.strTransferPending,
                activity.getString(R.string.strUpload))));

        // cancel one upload with its row's button and confirm
        View dropped = AppDriver.find(queue, "dropped.txt");
        // Climbing from the name's text to the row root keeps the button lookup inside that row,
        // so the kept upload's button cannot be clicked by mistake.
        while (dropped.getId() != R.id.queue_item_root) {
            dropped = (View) dropped.getParent();
        }
        // The row's button opens a confirmation dialog, and the next statement confirms it through
        // the latest dialog's positive button.
        dropped.findViewById(R.id.queue_item_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row disappears asynchronously, so the check polls a freshly fetched queue view each
        // time.
        assertTrue(AppDriver.waitFor(() -> !AppDriver.shows(queueView(activity), "dropped.txt")));
        // Only the kept upload remains queued.
        assertEquals(1, QueueManager.getQueuedItems().size());

        // resume: the kept upload reaches the server, the cancelled one never does
        AppDriver.click(AppDriver.find(queue, activity.getString(R.string.strEnableTransfers)));
        // The service is run again because the earlier run sent nothing while paused.
        AppDriver.runTransferService(app);
        File arrived = new File(home, "kept.txt");
        // Waiting for both the file and an empty queue ensures the upload's completion has been
        // recorded before its content is compared.
        assertTrue(AppDriver.waitFor(() -> arrived.exists() && QueueManager.getQueuedItems().isEmpty()));
        // The server's copy must match the shared bytes exactly.
        assertArrayEquals(kept, Files.readAllBytes(arrived.toPath()));
        // The cancelled upload must not exist on the server even after the queue has drained.
        assertFalse(new File(home, "dropped.txt").exists());
        // find yields null when no view shows the text, so the cancelled row is gone from the
        // screen as well.
        assertNull(AppDriver.find(queueView(activity), "dropped.txt"));
    }

    /** Another app shares a file; the user uploads it to the account's home folder (as TransferQueueTest does). */
    private byte[] share(String name) throws Exception {
        // The text is built from the name, so the two shared files differ, for example "content of
        // kept.txt"; the UTF-8 charset is explicit.
        byte[] bytes = ("content of " + name).getBytes("UTF-8");
        // The source file sits in the temporary root, outside the server's home folder, so it can
        // only reach home through an upload.
        File shared = new File(folder.getRoot(), name);
        Files.write(shared.toPath(), bytes);
        // The permission is granted so the app may read the file behind the file URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        // The send intent carries the file URI as its stream extra, and setup() runs the activity
        // until its upload dialog is shown.
        ActivityController<SFUploadToActivity> sharing = Robolectric.buildActivity(SFUploadToActivity.class, send).setup();
        SFUploadToActivity upload = sharing.get();
        // fragment waits until the dialog fragment has a view before its buttons are used.
        UploadToFragment dialog = fragment(upload, UploadToFragment.class);
        // Picking the root destination opens the folder tree, and that tree's select button
        // confirms the folder.
        dialog.getView().findViewById(R.id.UpLoadTo_Destination_Root).performClick();
        fragment(upload, UploadTreeViewFragment.class).getView()
                .findViewById(R.id.UploadTreeView_SelectFolderButton).performClick();
        TextView destination = dialog.getView().findViewById(R.id.UploadTo_Destination_TextView);
        // The destination label must read "files", the home folder's name, before the upload
        // button is pressed.
        assertTrue(AppDriver.waitFor(() -> "files".contentEquals(destination.getText())));
        dialog.getView().findViewById(R.id.UploadTo_UploadButton).performClick();
        // The activity finishing is the sign that the upload was handed to the queue.
        assertTrue(AppDriver.waitFor(upload::isFinishing));
        // The sharing activity is torn down so the next share starts with a new one.
        sharing.pause().stop().destroy();
        return bytes;
    }

    /**
     * Returns the view of the first queue fragment whose view exists, or null, so callers can poll
     * it until the screen appears.
     */
    private static View queueView(Activity activity) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof SFGenericQueueFragment && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * A one-element array carries the match out of the lambda, because a lambda cannot assign a
     * local variable. When several fragments match, the last one seen wins. The assert turns a
     * timeout into a failure before the cast.
     */
    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        assertTrue(AppDriver.waitFor(() -> {
            for (Fragment f : activity.getFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        }));
        return type.cast(found[0]);
    }
}
