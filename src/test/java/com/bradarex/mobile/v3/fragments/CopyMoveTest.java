package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradarex.mobile.fileactions.FileActions;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.preview.FileItemPreview;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.transfer.CopyMoveManager;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.common.async.callback.ResultCallback;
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
import java.util.ArrayList;

/**
 * Move: after sign-in the move choice of a file's actions opens the copy/move folder picker on the account's top
 * folder, where the user opens the home folder; the user opens the destination folder there and confirms, and the file moves into it on the server. The
 * main list then shows the home folder again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CopyMoveTest {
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
    public void movesTheFileIntoThePickedFolder() throws Exception {
        File root = folder.newFolder("files");
        Files.write(new File(root, "report.txt").toPath(), "hello".getBytes("UTF-8"));
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        waitFor(activity.getWindow().getDecorView(), "user@localhost");

        // The file as the app's item service fetches it: a child of the account's home folder.
        AccountModel account = ViewModels.getAccountManager().getCurrentAccount().reset();
        // The account's root folder loads after sign-in; the picker goes back to the root when it arrives.
        assertTrue(waitFor(() -> account.observeSyncResult().get() != null));
        // The account's top folder lists the home folder.
        MutableValue<FolderItem> home = new MutableValue<>();
        ServiceLocator2.getFolderService().loadHomeFolder(account, new ResultCallback<FolderItem>() {
            @Override
            public void onSuccess(FolderItem top) {
                home.set((FolderItem) top.getChildren().get().getById(account.getHomeFolderId()));
            }
        });
        waitFor(() -> !home.isEmpty());
        // The main list shows the home folder, as when the user opens it there.
        BrowseViewModel browse = ViewModels.getViewModel(BrowseViewModel.class);
        // The main list first opens the folder the app opens after sign-in.
        waitFor(() -> browse.currentItem().get() != null && !browse.isBusy().get());
        browse.navigateTo(home.get());
        waitFor(() -> browse.currentItem().get() == home.get() && !browse.isBusy().get());
        MutableValue<ItemCollection> children = new MutableValue<>();
        ServiceLocator2.getItemLoader().loadChildren(home.get(), new ResultCallback<ItemCollection>() {
            @Override
            public void onSuccess(ItemCollection items) {
                children.set(items);
            }
        }, 0, false);
        waitFor(() -> !children.isEmpty());
        FileViewContract file = null;
        for (ItemViewModel item : children.get().getAll()) {
            if ("report.txt".equals(item.getDisplayName())) {
                file = (FileViewContract) item;
            }
        }
        assertNotNull(file);

        // The file's "move" action, as its action menu runs it, opens the folder picker.
        FileActions.create(activity, new FileItemPreview(file)).deselectItem();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("COPY_MOVE") != null);
        CopyMoveFragment picker = (CopyMoveFragment) activity.getFragmentManager().findFragmentByTag("COPY_MOVE");
        assertNotNull(picker);
        View dialog = picker.getView();

        // The picker lists the account's top folder: the user opens the home folder, then the folder in it (the
        // Dashboard and files are listed disabled), and confirms.
        RecyclerView list = dialog.findViewById(R.id.FolderListView);
        for (String name : new String[]{"files", "Projects"}) {
            waitFor(() -> !picker.viewModel.isBusy().get() && picker.viewModel.currentItem().get() != null
                    && list.getChildCount() == 2 && (list.getChildAt(0).findViewById(R.id.disableLayout).getVisibility()
                    == View.VISIBLE) != (list.getChildAt(1).findViewById(R.id.disableLayout).getVisibility() == View.VISIBLE));
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.disableLayout).getVisibility() != View.VISIBLE) {
                    list.getChildAt(i).findViewById(R.id.SFSwipeCell_contentLayout).performClick();
                    break;
                }
            }
            waitFor(() -> name.equals(picker.viewModel.currentItem().get().getDisplayName()));
        }
        assertEquals("Projects", picker.viewModel.currentItem().get().getDisplayName());
        dialog.findViewById(R.id.selectButton).performClick();

        File moved = new File(root, "Projects/report.txt");
        waitFor(() -> moved.isFile());
        assertTrue(moved.isFile());
        assertFalse(new File(root, "report.txt").exists());
        // Once the move is done the main list shows the home folder again, reloaded.
        assertTrue(waitFor(() -> !browse.isBusy().get() && browse.currentItem().get() != null
                && account.getHomeFolderId().equals(browse.currentItem().get().getId())));

        // The move's end unblocks the app; moving an empty selection starts no task, so it leaves the app unblocked.
        assertTrue(waitFor(() -> !ViewModels.getAccountManager().busy().get()));
        new CopyMoveManager(new ArrayList<ItemViewModel>(), false).moveTo(browse.currentItem().get());
        assertFalse(ViewModels.getAccountManager().busy().get());
    }
}
