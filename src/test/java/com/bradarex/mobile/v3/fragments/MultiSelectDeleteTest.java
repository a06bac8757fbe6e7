package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.checkBox;
import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.first;
import static com.bradarex.mobile.testing.AppDriver.select;
import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;

import com.bradarex.design4.ScreenMetrics;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Multi-selection: a long press on a row of the folder list selects it and opens the selection toolbar, which offers
 * a file's actions (Properties, Copy, Add to favorites, Edit among them) and a folder's Properties; a tap adds a
 * second row and the toolbar shows the count; its delete action, confirmed, removes both files from the server and
 * from the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiSelectDeleteTest {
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
    public void deletesTwoSelectedFilesFromTheToolbar() throws Exception {
        File root = folder.newFolder("files");
        File a = new File(root, "Projects/a.bin");
        File b = new File(root, "Projects/b.bin");
        new File(root, "Projects/Sub").mkdirs();
        Files.write(a.toPath(), "bytes".getBytes("UTF-8"));
        Files.write(b.toPath(), "bytes".getBytes("UTF-8"));
        Files.write(new File(root, "Projects/keep.bin").toPath(), "bytes".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.signIn(activity, server);
        AppDriver.openFolder(activity, "Projects");
        View list = activity.findViewById(R.id.Folder_listview);
        assertTrue(waitFor(list, "a.bin"));

        // A long press selects the first row: the toolbar offers Properties, Copy, Add to favorites and Edit (the
        // file's first open option, the editor) beside the others. Once the list has redrawn, a tap adds the second.
        Menu menu = select(activity, list, "a.bin");
        for (int id : new int[]{R.id.action_details, R.id.action_copy, R.id.action_favorite, R.id.action_edit}) {
            assertTrue(menu.findItem(id).getTitle().toString(), menu.findItem(id).isVisible());
        }
        AppDriver.click(find(list, "b.bin"));
        assertTrue(waitFor(() -> checkBox(list, "b.bin").isChecked()));

        // The selection toolbar shows the count.
        View screen = activity.getWindow().getDecorView();
        String count = ScreenMetrics.isCompactWidth() ? "2" : "2 items selected";
        assertTrue(waitFor(screen, count));

        // The user picks Delete from the toolbar's menu (its overflow) and says yes.
        View bar = first(screen, ActionBarContextView.class);
        assertTrue(first(bar, ActionMenuView.class).getMenu().performIdentifierAction(R.id.action_delete, 0));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(waitFor(() -> !a.exists() && !b.exists()));
        assertTrue(new File(root, "Projects/keep.bin").exists());
        assertTrue(waitFor(() -> !shows(list, "a.bin") && !shows(list, "b.bin") && shows(list, "keep.bin")));
        // A selected folder offers Properties.
        assertTrue(select(activity, list, "Sub").findItem(R.id.action_details).isVisible());
    }
}
