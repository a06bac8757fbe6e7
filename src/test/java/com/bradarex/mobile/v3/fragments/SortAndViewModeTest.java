package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.click;
import static com.bradarex.mobile.testing.AppDriver.fetchItem;
import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.openFolder;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.v3.adapters.FileGridViewHolder;
import com.bradarex.mobile.v3.adapters.ImageDownloadTask;
import com.bradarex.mvvm.item.ItemViewModel;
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
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sort and view mode: on the open folder the user taps the header's sort label, picks a sort in the sheet and the
 * list shows the files in that order; tapping the header's view option switches between grid and list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SortAndViewModeTest {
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
    public void sortsTheFolderAndSwitchesGridAndList() throws Exception {
        File projects = new File(folder.newFolder("files"), "Projects");
        projects.mkdirs();
        file(projects, "alpha.txt", 30, 2021);
        file(projects, "bravo.txt", 10, 2023);
        file(projects, "charlie.txt", 20, 2022);
        server = new LocalApiServer(projects.getParentFile(), 0).start();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        openFolder(activity, "Projects");
        RecyclerView list = activity.findViewById(R.id.Folder_listview);
        assertTrue(waitFor(() -> Arrays.asList("alpha.txt", "bravo.txt", "charlie.txt").equals(names(list))));

        // The header's sort label opens the sort sheet with the current sort checked; each pick reorders the list
        // and the label names it.
        View screen = activity.getWindow().getDecorView();
        pickSort(activity, screen, "Sort: A to Z", "Name (A to Z)", "Size (largest first)");
        assertTrue(waitFor(() -> Arrays.asList("alpha.txt", "charlie.txt", "bravo.txt").equals(names(list))));
        pickSort(activity, screen, "Sort: largest first", "Size (largest first)", "Date (newest first)");
        assertTrue(waitFor(() -> Arrays.asList("bravo.txt", "charlie.txt", "alpha.txt").equals(names(list))));
        pickSort(activity, screen, "Sort: newest first", "Date (newest first)", "Name (Z to A)");
        assertTrue(waitFor(() -> Arrays.asList("charlie.txt", "bravo.txt", "alpha.txt").equals(names(list))));
        assertTrue(waitFor(screen, "Sort: Z to A"));

        // The folder opens as a grid: the first two files sit side by side. The view option stacks them in a list
        // and back, keeping the order.
        View viewOption = activity.findViewById(R.id.viewOption);
        assertTrue(viewOption.isShown());
        assertTrue(waitFor(() -> sideBySide(list)));
        click(viewOption);
        assertTrue(waitFor(() -> !sideBySide(list) && names(list).size() == 3));
        assertEquals(Arrays.asList("charlie.txt", "bravo.txt", "alpha.txt"), names(list));
        click(viewOption);
        assertTrue(waitFor(() -> sideBySide(list)));

        // A grid cell bound again while its thumbnail download runs (a text file has none, so nothing is cached)
        // keeps that download: no second one starts.
        FileGridViewHolder cell = (FileGridViewHolder) list.getChildViewHolder(list.getChildAt(0));
        ImageView icon = cell.itemView.findViewById(R.id.itemGridIcon);
        ItemViewModel charlie = fetchItem(server, "/Projects/charlie.txt");
        cell.setIcon(charlie);
        ImageDownloadTask download = ImageDownloadTask.taskForView(icon);
        assertNotNull(download);
        cell.setIcon(charlie);
        assertSame(download, ImageDownloadTask.taskForView(icon));
    }

    private static void file(File dir, String name, int size, int year) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[size]);
        assertTrue(f.setLastModified(LocalDate.of(year, 6, 1).toEpochDay() * 86_400_000L));
    }

    private static void pickSort(MainActivity activity, View screen, String label, String checked, String option)
            throws Exception {
        assertTrue(waitFor(screen, label));
        click(find(screen, label));
        DialogFragment[] sheet = new DialogFragment[1];
        assertTrue(waitFor(() -> (sheet[0] = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DIALOG")) != null && sheet[0].getDialog() != null));
        View options = sheet[0].getDialog().getWindow().getDecorView();
        assertTrue(((RadioButton) find(options, checked)).isChecked());
        find(options, option).performClick();
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DIALOG") == null));
    }

    /** The file names the list shows, row by row. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (String name : new String[]{"alpha.txt", "bravo.txt", "charlie.txt"}) {
                if (find(list.getChildAt(i), name) != null) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    private static boolean sideBySide(RecyclerView list) {
        return list.getChildCount() > 1 && list.getChildAt(0).getTop() == list.getChildAt(1).getTop()
                && list.getChildAt(0).getLeft() != list.getChildAt(1).getLeft();
    }
}
