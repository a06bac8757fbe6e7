/*
 * Runs the whole check-out and check-in round trip in Robolectric against a LocalApiServer that
 * serves a temporary folder. The server is kept in a field so that tearDown can stop it after the
 * test, whether or not an assertion failed. Lock state is never read from the item held at the
 * start: each polling loop fetches the item again from the server and idles the main looper, so
 * each pass sees fresh server state and lets queued UI work run.
 */
package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.fetchItem;
import static com.bradarex.mobile.testing.AppDriver.select;
import static com.bradarex.mobile.testing.AppDriver.openFolder;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static com.bradarex.mobile.testing.AppDriver.waitForFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;

import com.bradarex.mobile.fileactions.FileActions;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.account.ConnectorMessage;
import com.bradarex.mvvm.checkout.CheckoutContract;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.preview.ItemPreviewFactory;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/**
 * Check a file out and in again: from the details of a file the signed-in user takes the check-out action and
 * confirms it; the server then holds the file locked by the user. The list then shows the lock: the file's
 * selection toolbar offers Check in, which opens the check-in dialog, and its check-in button gives the lock back:
 * the server's file is no longer locked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckOutFileTest {
    /**
     * JUnit makes a new temporary folder for each test and deletes it afterwards; the server's
     * files live under it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Stays null until the test starts the server.
     */
    private LocalApiServer server;

    @After
    public void tearDown() {
        // The server is still null when the test fails before it is started, for example while
        // creating the folder.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void checksTheFileOutAndIn() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Projects").mkdir();
        Files.write(new File(root, "Projects/plan.docx").toPath(), "the plan".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        // setup() takes the activity through its lifecycle to the resumed state, so its views can
        // be looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        openFolder(activity, "Projects");
        View list = activity.findViewById(R.id.Folder_listview);
        assertTrue(waitFor(list, "plan.docx"));

        ItemViewModel file = fetchItem(server, "/Projects/plan.docx");
        // The file must start unlocked, so that a lock found later can only come from the
        // check-out below.
        assertNull(((FileViewContract) file).getLockInfo());
        ServiceLocator2.getEventBus().post(new ConnectorMessage(ItemPreviewFactory.create(file)));
        ShadowLooper.idleMainLooper();
        // The event is handled on the main looper, which is why the looper is idled before the
        // details fragment is looked up by its "DIALOG" tag.
        Fragment details = activity.getFragmentManager().findFragmentByTag("DIALOG");
        assertTrue(details instanceof FileDetailsFragment);
        // Idling the looper shows the prompt, so the latest dialog is the check-out confirmation
        // whose positive button is clicked.
        FileActions.create(activity, ItemPreviewFactory.create(file)).showCheckOutPrompt(activity);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls at most 300 times with a 100 ms sleep, about 30 seconds in all, and stops as soon
        // as the refetched item carries lock info.
        for (int i = 0; i < 300 && ((FileViewContract) file).getLockInfo() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            file = fetchItem(server, "/Projects/plan.docx");
        }
        assertNotNull(((FileViewContract) file).getLockInfo());

        // Built from the refetched, locked item and not from the one used before check-out.
        final FileActions actions = FileActions.create(activity, ItemPreviewFactory.create(file));
        // A one-element array lets the anonymous callback hand back its result; null means no
        // answer has arrived yet.
        final Boolean[] state = new Boolean[1];
        actions.loadCheckoutState(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                state[0] = result;
            }
        });
        waitFor(() -> state[0] != null);
        // Once the file is locked, the loaded state is expected to be FALSE, while the item's own
        // checkout flag checked next is true.
        assertEquals(Boolean.FALSE, state[0]);
        assertTrue((((FileViewContract) file).getCheckoutState().get()).getCheckoutFlag().get());
        // The list shows the file's new lock state: its selection toolbar offers Check in, which opens the dialog.
        Menu toolbar = select(activity, list, "plan.docx");
        // The same menu id serves both actions, and only its title shows which one it will run.
        assertEquals("Check in", toolbar.findItem(R.id.action_checkout).getTitle().toString());
        assertTrue(toolbar.performIdentifierAction(R.id.action_checkout, 0));
        CheckInDialogFragment checkIn = waitForFragment(activity, CheckInDialogFragment.class);
        checkIn.getView().findViewById(R.id.btnCheckIn).performClick();
        // Same 30-second poll as the check-out, this time waiting for the lock info to go.
        for (int i = 0; i < 300 && ((FileViewContract) file).getLockInfo() != null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            file = fetchItem(server, "/Projects/plan.docx");
        }
        assertNull(((FileViewContract) file).getLockInfo());
        // The check-in dialog must have closed itself after the lock was given back.
        assertFalse(checkIn.isAdded());
    }
}
