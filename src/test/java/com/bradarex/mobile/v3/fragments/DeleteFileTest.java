package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Delete: the delete choice of a file's actions asks for confirmation; after the user says yes the server no
 * longer holds the file, and the open folder's list no longer shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeleteFileTest {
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
    public void deletesTheFileFromItsActions() throws Exception {
        File root = folder.newFolder("files");
        File file = new File(root, "Projects/data.bin");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "bytes".getBytes("UTF-8"));
        Files.write(new File(root, "Projects/keep.bin").toPath(), "bytes".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.signIn(activity, server);
        AppDriver.openFolder(activity, "Projects");
        assertTrue(waitFor(activity.getWindow().getDecorView(), "Projects"));
        View list = activity.findViewById(R.id.Folder_listview);
        assertTrue(waitFor(list, "data.bin"));

        // The file's "delete" action, as its action menu runs it, and the user's yes.
        ItemViewModel item = AppDriver.fetchItem(server, "/Projects/data.bin");
        FileActions.create(activity, ItemPreviewFactory.create(item)).confirmDelete(activity);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(waitFor(() -> !file.exists()));
        // The open folder reloads by itself and no longer lists the file.
        assertTrue(waitFor(() -> !shows(list, "data.bin") && shows(list, "keep.bin")));
    }
}
