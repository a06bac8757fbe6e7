package com.bradarex.mobile.v3.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bradarex.mobile.editing.docrenderer.DocRendererActivity;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.testing.AppDriver;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.dashboard.DashboardItem;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

/**
 * Dashboard / recent items: the signed-in user views a server file; the dashboard, opened from its entry in the side
 * bar (the app adds it to the account's top folder), then lists the file among the recent items. The file is deleted on the server; tapping
 * its entry fails to open it, which removes the entry, so the dashboard no longer lists it. The folder opened at the
 * start, tapped among the recent items, opens itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {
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
    public void listsTheOpenedFileAndDropsItWhenGone() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Projects").mkdir();
        Files.write(new File(root, "Projects/plan.txt").toPath(), "plan".getBytes("UTF-8"));
        Files.write(new File(root, "report.pdf").toPath(), "%PDF-1.4 hello".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.signIn(activity, server);
        AppDriver.openFolder(activity, "Projects");
        View list = activity.findViewById(R.id.Folder_listview);
        assertTrue(AppDriver.waitFor(list, "plan.txt"));

        ItemViewModel file = AppDriver.fetchItem(server, "/report.pdf");
        ((FileViewContract) file).open(false);
        ShadowLooper.idleMainLooper();
        OpenOptionsDialog options = (OpenOptionsDialog) activity.getFragmentManager().findFragmentByTag("modal");
        options.getView().findViewById(R.id.llShareFile).performClick();
        final boolean[] viewed = new boolean[1];
        assertTrue(AppDriver.waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            viewed[0] |= next != null && DocRendererActivity.class.getName().equals(next.getComponent().getClassName());
            return viewed[0];
        }));

        AppDriver.openFromSideBar(activity, "Dashboard");
        FolderItem dashboard = ViewModels.<BrowseViewModel>getViewModel(BrowseViewModel.class).currentItem().get();
        assertTrue(dashboard instanceof DashboardItem);
        assertTrue(AppDriver.waitFor(list, "report.pdf"));

        Files.delete(new File(root, "report.pdf").toPath());
        AppDriver.click(AppDriver.find(list, "report.pdf"));
        ShadowLooper.idleMainLooper();
        // the failed open drops the entry in the background: the dashboard is opened again until it shows that
        final int[] polls = new int[1];
        assertTrue(AppDriver.waitFor(() -> {
            if (polls[0]++ % 20 == 0) {
                ((FolderView) ViewModels.getViewModel(BrowseViewModel.class)).navigateTo(dashboard);
            }
            return AppDriver.shows(list, "Projects") && !AppDriver.shows(list, "report.pdf");
        }));

        // the folder opened earlier is a recent folder there: tapping it opens that folder, not its parent
        BrowseViewModel browse = ViewModels.getViewModel(BrowseViewModel.class);
        AppDriver.click(AppDriver.find(list, "Projects"));
        assertTrue("the tapped recent folder did not open", AppDriver.waitFor(() -> !browse.isBusy().get()
                && browse.currentItem().get() != null && "Projects".equals(browse.currentItem().get().getDisplayName())));
        assertTrue(AppDriver.waitFor(list, "plan.txt"));
    }
}
