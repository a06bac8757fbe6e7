package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.click;
import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * Browse: after sign-in the side bar lists the account's top folder from the file-sharing server (the home folder and
 * the Dashboard entry), and the main screen lists what the home folder holds, the files at its root too; tapping a
 * subfolder lists that folder's files, and back lists the parent again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {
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
    public void opensFoldersAndGoesBack() throws Exception {
        File root = folder.newFolder("files");
        File reports = new File(root, "Projects/Reports");
        reports.mkdirs();
        Files.write(new File(reports, "q1.txt").toPath(), "hello".getBytes("UTF-8"));
        Files.write(new File(root, "readme.txt").toPath(), "hi".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);

        // The side bar lists the account's top folder, and the folder list shows what the home folder holds.
        View list = activity.findViewById(R.id.Folder_listview);
        assertTrue(waitFor(list, "readme.txt"));
        assertTrue(shows(list, "Projects"));
        View bar = activity.findViewById(R.id.accountList);
        assertTrue(shows(bar, "files") && shows(bar, "Dashboard"));

        // Tapping the subfolder lists what it holds.
        click(find(list, "Projects"));
        assertTrue(waitFor(list, "Reports"));
        assertFalse(shows(list, "readme.txt"));

        // Back lists the parent folder again.
        activity.onBackPressed();
        assertTrue(waitFor(list, "readme.txt"));
        assertFalse(shows(list, "Reports"));
    }
}
