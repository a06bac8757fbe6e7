package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bradarex.mobile.fileactions.FileActions;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.testing.AppDriver;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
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

import java.io.File;
import java.nio.file.Files;

/**
 * Copy: the copy choice of a file's actions opens the copy/move folder picker; the user opens another folder there
 * and confirms, and on the server that folder then holds a copy of the file while the file stays where it was.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CopyFileTest {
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
    public void copiesTheFileIntoThePickedFolder() throws Exception {
        File root = folder.newFolder("files");
        File file = new File(root, "Projects/report.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "hello".getBytes("UTF-8"));
        new File(root, "Reports").mkdir();
        server = new LocalApiServer(root, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.signIn(activity, server);
        AppDriver.openFolder(activity, "Projects");
        assertTrue(waitFor(activity.findViewById(R.id.Folder_listview), "report.txt"));
        // The account's root folder loads after sign-in; the picker goes back to the root when it arrives.
        AccountModel account = ViewModels.getAccountManager().getCurrentAccount().reset();
        assertTrue(waitFor(() -> account.observeSyncResult().get() != null));

        // A file the user may download but not delete is still offered for copy.
        ItemViewModel kept = AppDriver.fetchItem(server, "/Projects/report.txt");
        kept.getItem().getInfo().setCanDeleteCurrentItem(false);
        assertTrue(FileActions.create(activity, ItemPreviewFactory.create(kept)).canCopy());

        // The file's "copy" action, as its action menu runs it, opens the folder picker.
        ItemViewModel item = AppDriver.fetchItem(server, "/Projects/report.txt");
        FileActions.create(activity, ItemPreviewFactory.create(item)).selectItem();
        assertTrue(waitFor(() -> activity.getFragmentManager().findFragmentByTag("COPY_MOVE") != null));
        CopyMoveFragment picker = (CopyMoveFragment) activity.getFragmentManager().findFragmentByTag("COPY_MOVE");
        View dialog = picker.getView();

        // The picker lists the account's top folder: the user opens the home folder, then the other folder, and
        // confirms.
        View list = dialog.findViewById(R.id.FolderListView);
        assertTrue(waitFor(() -> !picker.viewModel.isBusy().get() && AppDriver.shows(list, "files")));
        AppDriver.click(find(list, "files"));
        assertTrue(waitFor(() -> !picker.viewModel.isBusy().get() && AppDriver.shows(list, "Reports")));
        AppDriver.click(find(list, "Reports"));
        assertTrue(waitFor(() -> "Reports".equals(picker.viewModel.currentItem().get().getDisplayName())));
        dialog.findViewById(R.id.selectButton).performClick();

        File copy = new File(root, "Reports/report.txt");
        assertTrue(waitFor(copy::isFile));
        assertEquals("hello", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        assertEquals("hello", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
