/*
 * Runs one folder creation against a LocalApiServer, then reads the hits that GAServiceManager
 * keeps locally and keeps only the CreateFolder events through createFolderEvents. The test opens
 * the sheet through the fab and the FabBottomSheet fragment, fills in the CreateFolderFragment
 * found under the "DIALOG" tag, and polls until there are exactly two matching events. Only then
 * does it check their action, label and category keys.
 */
package com.bradarex.mobile.v3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.testing.AppDriver;
import com.google.analytics.tracking.android.GAServiceManager;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Analytics: creating a folder from the main screen's create button is recorded through the tracker the app starts
 * with (the analytics writer on the log, sending to the Google Analytics tracker): a start event when the request
 * goes out and a finish event labelled Done once the server made the folder, both in the Create category.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateFolderAnalyticsTest {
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
    public void creatingAFolderIsTrackedAsCreateFolder() throws Exception {
        // The server root is the parent of Projects, so Projects is a top-level folder that
        // openFolder can open by name.
        File root = new File(folder.newFolder("files"), "Projects");
        root.mkdir();
        Files.write(new File(root, "a.txt").toPath(), "a".getBytes("UTF-8"));
        server = new LocalApiServer(root.getParentFile(), 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.signIn(activity, server);
        AppDriver.openFolder(activity, "Projects");
        // Seeing a.txt confirms that the folder has loaded before the create sheet is opened.
        assertTrue(AppDriver.waitFor(activity.findViewById(R.id.Folder_listview), "a.txt"));

        activity.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        // The sheet is in the support fragment manager, while the dialog is in the platform one;
        // each lookup has to use its own manager.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FabBottomSheet");
        sheet.getDialog().findViewById(R.id.FABFolder).performClick();
        assertTrue(AppDriver.waitFor(
                () -> activity.getFragmentManager().findFragmentByTag("DIALOG") instanceof CreateFolderFragment));
        View form = ((CreateFolderFragment) activity.getFragmentManager().findFragmentByTag("DIALOG")).getView();
        ((EditText) form.findViewById(R.id.CreateFolder_nameInput)).setText("Plans");
        form.findViewById(R.id.CreateFolder_createButton).performClick();

        // The request runs in the background, so polling until both hits exist also covers the
        // server's reply; the directory check that follows depends on that.
        assertTrue(AppDriver.waitFor(() -> createFolderEvents().size() == 2));
        List<Map<String, String>> events = createFolderEvents();
        assertTrue(new File(root, "Plans").isDirectory());
        // &ea is the event action, &el the label and &ec the category; the list keeps the stored
        // order, so index 0 is the start event and index 1 the finish.
        assertEquals("CreateFolderStart", events.get(0).get("&ea"));
        assertEquals("Folder", events.get(0).get("&el"));
        assertEquals("CreateFolderFinish", events.get(1).get("&ea"));
        assertEquals("Done", events.get(1).get("&el"));
        assertEquals("Create", events.get(1).get("&ec"));
    }

    /** The event hits the app's tracker stored for a folder creation, oldest first. */
    private static List<Map<String, String>> createFolderEvents() {
        List<Map<String, String>> events = new ArrayList<>();
        // Hits whose &t is not "event" are skipped, so other tracked hits cannot throw off the
        // count of two.
        for (Map<String, String> hit : GAServiceManager.getInstance().getLocalHits()) {
            // String.valueOf turns a missing &ea into "null", so a hit without an action is
            // skipped instead of causing a NullPointerException.
            if ("event".equals(hit.get("&t")) && String.valueOf(hit.get("&ea")).startsWith("CreateFolder")) {
                events.add(hit);
            }
        }
        return events;
    }
}
