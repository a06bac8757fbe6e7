package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.bradarex.mobile.fileactions.FileActions;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.testing.AppDriver;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.preview.ItemPreviewFactory;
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

/**
 * Rename: the details choice of a file's actions opens its details; the user edits the name there and saves, the
 * server then holds the file under the new name and the open folder's list shows it. An empty name, or one with a
 * character the server does not allow, shows its message on the name field and renames nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenameFileTest {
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
    public void renamesTheFileFromItsDetails() throws Exception {
        File root = folder.newFolder("files");
        File file = new File(root, "Projects/draft.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "text".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.signIn(activity, server);
        AppDriver.openFolder(activity, "Projects");
        assertTrue(waitFor(activity.getWindow().getDecorView(), "Projects"));
        View list = activity.findViewById(R.id.Folder_listview);
        assertTrue(waitFor(list, "draft.txt"));

        // The file's "details" action, as its action menu runs it, opens the details dialog.
        ItemViewModel item = AppDriver.fetchItem(server, "/Projects/draft.txt");
        FileActions.create(activity, ItemPreviewFactory.create(item)).requestDelete();
        assertTrue(waitFor(() -> activity.getFragmentManager().findFragmentByTag("DIALOG") instanceof FileDetailsFragment));
        View details = activity.getFragmentManager().findFragmentByTag("DIALOG").getView();
        details.findViewById(R.id.renameTextView).performClick();
        EditText name = (EditText) details.findViewById(R.id.nameEditText);
        View save = details.findViewById(R.id.renameSaveCancelLayout).findViewById(R.id.saveTextView);

        // An empty name, and one with a character the server does not allow: the name field shows its message and
        // nothing is renamed.
        name.setText("");
        save.performClick();
        assertEquals(activity.getString(R.string.strInvalidFileName), String.valueOf(name.getError()));
        name.setText("final?.txt");
        save.performClick();
        assertEquals(activity.getString(R.string.FileNameInvalidCharsMsg,
                activity.getString(R.string.InvalidCharactersShareFile)), String.valueOf(name.getError()));
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[] {"draft.txt"}, file.getParentFile().list());

        name.setText("final.txt");
        save.performClick();

        File renamed = new File(root, "Projects/final.txt");
        assertTrue(waitFor(renamed::isFile));
        assertFalse(file.exists());
        assertTrue(waitFor(() -> shows(list, "final.txt") && !shows(list, "draft.txt")));
    }
}
