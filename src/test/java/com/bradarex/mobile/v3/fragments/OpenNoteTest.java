/*
 * Drives MainActivity against a LocalApiServer rooted in a temporary folder: sign in, open the
 * Notes folder, create a note through the create menu's form, then open it from the list. Every
 * wait goes through AppDriver and is keyed on text in the folder list or on a fragment class,
 * because loading, creating and showing all run asynchronously.
 */
package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.click;
import static com.bradarex.mobile.testing.AppDriver.createMenuItem;
import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.openFolder;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static com.bradarex.mobile.testing.AppDriver.waitForFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/**
 * Open a note: the user makes a note in the open folder from the create button; the folder list then shows it as
 * a note, and tapping it shows the note viewer with the note's text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenNoteTest {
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
    public void tappedNoteShowsItsText() throws Exception {
        File root = folder.newFolder("files");
        // Notes starts with old.txt so the list has a known row to wait for, which shows the
        // folder has loaded before the create menu is used.
        File notes = new File(root, "Notes");
        notes.mkdir();
        Files.write(new File(notes, "old.txt").toPath(), "old".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        openFolder(activity, "Notes");
        View list = activity.findViewById(R.id.Folder_listview);
        assertTrue(waitFor(list, "old.txt"));

        createMenuItem(activity, R.id.FABNote).performClick();
        ShadowLooper.idleMainLooper();
        View form = waitForFragment(activity, CreateNoteFragment.class).getView();
        ((EditText) form.findViewById(R.id.CeateNote_Title)).setText("Shopping");
        ((EditText) form.findViewById(R.id.CeateNote_DetaisBox)).setText("Buy milk");
        form.findViewById(R.id.CeateNote_CreateButton).performClick();
        // The new note is found in the list by the localized note label from resources, not by its
        // title, so both the wait and the click below depend on that string.
        String label = activity.getString(R.string.strNoteUppercase);
        assertTrue(waitFor(list, label));

        click(find(list, label));
        NoteViewerDialogFragment viewer = waitForFragment(activity, NoteViewerDialogFragment.class);
        // The viewer's notesEditText must hold the details text typed into the form, which ties
        // the opened row to the note just made.
        assertEquals("Buy milk", ((TextView) viewer.getView().findViewById(R.id.notesEditText)).getText().toString());
    }
}
