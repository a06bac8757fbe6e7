package com.bradarex.mobile.tablet.activities.main;

import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.testing.AppDriver;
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
 * Search: after sign-in the main screen's search button opens the search field; the typed words are searched for on
 * the file-sharing server, and the folder list shows the files whose names match, from any folder, and no others.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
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
    public void listsTheFilesWhoseNamesMatch() throws Exception {
        File root = folder.newFolder("files");
        File reports = new File(root, "Projects/Reports");
        reports.mkdirs();
        Files.write(new File(root, "Projects/notes.txt").toPath(), "a".getBytes("UTF-8"));
        Files.write(new File(root, "Projects/Budget 2026.xlsx").toPath(), "b".getBytes("UTF-8"));
        Files.write(new File(reports, "budget-q1.txt").toPath(), "c".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.signIn(activity, server);
        AppDriver.openFolder(activity, "Projects");
        View list = activity.findViewById(R.id.Folder_listview);
        assertTrue(waitFor(list, "notes.txt"));

        // The toolbar's search button opens the search field; the user types and presses the keyboard's search key.
        View button = activity.findViewById(R.id.btnSearch);
        assertTrue(button.isShown());
        button.performClick();
        EditText field = activity.findViewById(R.id.txtSearch);
        field.setText("budget");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertTrue(waitFor(list, "budget-q1.txt"));
        assertTrue(shows(list, "Budget 2026.xlsx"));
        assertFalse(shows(list, "notes.txt"));
        assertFalse(shows(list, "Reports"));
    }
}
