/*
 * Drives the main screen against a local API server to check that a file's notes and a folder's
 * description, edited in their details dialogs, are stored on the server and shown again when the
 * details reopen. The test seeds a temporary tree holding Projects/draft.txt and Projects/Plans,
 * signs in and opens Projects. For each item it opens the details, runs save, dismisses the
 * dialog, reads the description back from the server and reopens the details to read the field.
 * The helpers share the server field: description and openFileDetails need it started first, and
 * tearDown stops it after each test.
 */
package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.first;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.concurrent.TimeUnit;

/**
 * Description: in a file's details the user edits its notes and saves, and in a folder's details (the selection
 * toolbar's details choice) its description; the server then holds the item's description, and the details opened
 * again show it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditDescriptionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by the test once the server starts; it stays null if setup fails earlier, which is why
     * tearDown checks it before stopping.
     */
    private LocalApiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void savesTheDescriptionOfAFileAndOfAFolder() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Projects/Plans").mkdirs();
        Files.write(new File(root, "Projects/draft.txt").toPath(), "text".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.signIn(activity, server);
        AppDriver.openFolder(activity, "Projects");
        View list = activity.findViewById(R.id.Folder_listview);
        // Both rows must be listed first, since openFolderDetails later looks up the Plans row in
        // this same list.
        assertTrue(waitFor(() -> AppDriver.shows(list, "draft.txt") && AppDriver.shows(list, "Plans")));

        // The file's notes.
        View details = openFileDetails(activity);
        // A file's details show the notes section; the folder's details below use a separate
        // description field with its own edit link.
        assertEquals(View.VISIBLE, details.findViewById(R.id.notesLayout).getVisibility());
        save(details, R.id.editNoteTextView, R.id.notesEditText, "Figures for the budget");
        // The dialog is dismissed before the server check and the reopen, so that shownDialog then
        // waits for a new details dialog instead of matching this one.
        AppDriver.dialog(activity).dismiss();
        assertEquals("Figures for the budget", description("/Projects/draft.txt"));
        details = openFileDetails(activity);
        assertEquals("Figures for the budget", text(details, R.id.notesEditText));
        AppDriver.dialog(activity).dismiss();

        // The folder's description.
        details = openFolderDetails(activity, list);
        save(details, R.id.editDetailsTextView, R.id.Details_detailsText, "Plans for next year");
        AppDriver.dialog(activity).dismiss();
        assertEquals("Plans for next year", description("/Projects/Plans"));
        details = openFolderDetails(activity, list);
        assertEquals("Plans for next year", text(details, R.id.Details_detailsText));
    }

    /** Edit, type, save: the editor goes back to read mode once the server has answered. */
    private static void save(View details, int edit, int field, String value) throws Exception {
        // The field is looked up before the edit link is clicked; the assertion after the click
        // checks that the click enabled it.
        EditText text = (EditText) details.findViewById(field);
        details.findViewById(edit).performClick();
        assertTrue(text.isEnabled());
        text.setText(value);
        View saveCancel = details.findViewById(R.id.editNotesSaveCancelLayout);
        saveCancel.findViewById(R.id.saveTextView).performClick();
        // Saving is asynchronous: the save/cancel bar turns GONE and the field is disabled again
        // only after the server replies, so both are polled together.
        assertTrue(waitFor(() -> saveCancel.getVisibility() == View.GONE && !text.isEnabled()));
    }

    private static String text(View details, int field) {
        return ((EditText) details.findViewById(field)).getText().toString();
    }

    /** The item's description as the server gives it. */
    private String description(String path) throws Exception {
        // Reads the item fetched from the server, not any on-screen text, so the assertion checks
        // what the server holds.
        ItemViewModel stored = AppDriver.fetchItem(server, path);
        return stored.getItem().getDescription();
    }

    /** The file's details, opened as its action menu's details choice opens them. */
    private View openFileDetails(MainActivity activity) throws Exception {
        ItemViewModel item = AppDriver.fetchItem(server, "/Projects/draft.txt");
        FileActions.create(activity, ItemPreviewFactory.create(item)).requestDelete();
        return shownDialog(activity, FileDetailsFragment.class);
    }

    /** A long press selects the folder's row; the selection toolbar's details choice opens its details. */
    private static View openFolderDetails(MainActivity activity, View list) throws Exception {
        // find can return a view inside the row; the loop climbs parents until it reaches a
        // long-clickable view, the row that starts selection.
        View row = AppDriver.find(list, "Plans");
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // Runs queued main-looper work for up to a second so the selection toolbar exists before
        // it is searched for.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View bar = first(activity.getWindow().getDecorView(), ActionBarContextView.class);
        // performIdentifierAction returns true only if the toolbar menu handled the details item.
        assertTrue(first(bar, ActionMenuView.class).getMenu().performIdentifierAction(R.id.action_details, 0));
        return shownDialog(activity, FolderDetailsDialogFragment.class);
    }

    private static View shownDialog(MainActivity activity, Class<?> type) throws Exception {
        // The view must also be non-null, since a dialog fragment can be current before its view
        // is created.
        assertTrue(waitFor(() -> type.isInstance(AppDriver.dialog(activity)) && AppDriver.dialog(activity).getView() != null));
        return AppDriver.dialog(activity).getView();
    }
}
