package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.createMenuItem;
import static com.bradarex.mobile.testing.AppDriver.openFolder;
import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.browse.FolderViewModel;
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
 * Create a note: after sign-in the main screen opens the first top-level folder; the create button's note action
 * opens the note dialog, and confirming a typed title and text puts the note into that folder on the server as a
 * file holding the text. An empty title shows the dialog's message and creates nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateNoteTest {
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
    public void createsTheTypedNoteInTheCurrentFolder() throws Exception {
        File root = folder.newFolder("files");
        File notes = new File(root, "Notes");
        notes.mkdir();
        Files.write(new File(notes, "old.txt").toPath(), "old".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        openFolder(activity, "Notes");
        View list = activity.findViewById(R.id.Folder_listview);
        waitFor(() -> shows(list, "old.txt"));
        assertTrue(shows(list, "old.txt"));

        // In a folder where the user may not add folders, the create menu offers a note but no folder.
        ((FolderViewModel) ((FolderView) ViewModels.getViewModel(BrowseViewModel.class)).getCurrentFolder().getValue())
                .getSfFolder().getInfo().setCanAddFolder(false);
        assertEquals(View.GONE, createMenuItem(activity, R.id.FABFolder).getVisibility());
        View noteAction = createMenuItem(activity, R.id.FABNote);
        assertEquals(View.VISIBLE, noteAction.getVisibility());

        // The create button opens the create menu; its note action opens the note dialog for the open folder.
        noteAction.performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("DIALOG") instanceof CreateNoteFragment);
        CreateNoteFragment dialog = (CreateNoteFragment) activity.getFragmentManager().findFragmentByTag("DIALOG");
        assertNotNull(dialog);
        View form = dialog.getView();

        // An empty title: the title field shows its message and nothing is created.
        ((EditText) form.findViewById(R.id.CeateNote_DetaisBox)).setText("Buy milk");
        form.findViewById(R.id.CeateNote_CreateButton).performClick();
        ShadowLooper.idleMainLooper();
        TextInputLayout titleLayout = form.findViewById(R.id.CreateNote_Title_txtInputLayout);
        assertEquals(activity.getString(R.string.strPlsReviseNameForNote), String.valueOf(titleLayout.getError()));
        assertEquals(1, notes.list().length);

        ((EditText) form.findViewById(R.id.CeateNote_Title)).setText("Shopping");
        form.findViewById(R.id.CeateNote_CreateButton).performClick();
        File note = new File(notes, "Shopping");
        waitFor(note::isFile);
        assertTrue(note.isFile());
        assertEquals("Buy milk", new String(Files.readAllBytes(note.toPath()), "UTF-8"));
        waitFor(() -> !(activity.getFragmentManager().findFragmentByTag("DIALOG") instanceof CreateNoteFragment));
        assertFalse(activity.getFragmentManager().findFragmentByTag("DIALOG") instanceof CreateNoteFragment);
    }
}
