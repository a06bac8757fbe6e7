package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Multi-selection: a long press on a row of the folder list selects it and opens the selection toolbar, a tap
 * adds a second row and the toolbar shows the count; its delete action, confirmed, removes both files from the
 * server and from the list.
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

    /** The multi-select check box of the row that shows the name. */
    private static CheckBox checkBox(View list, String name) {
        View row = find(list, name);
        while (row.findViewById(R.id.multiSelectCheckBox) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.multiSelectCheckBox);
    }

    /** The first view of the type under the view, e.g. the selection toolbar and its menu. */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void deletesTwoSelectedFilesFromTheToolbar() throws Exception {
        File root = folder.newFolder("files");
        File a = new File(root, "Projects/a.bin");
        File b = new File(root, "Projects/b.bin");
        a.getParentFile().mkdirs();
        Files.write(a.toPath(), "bytes".getBytes("UTF-8"));
        Files.write(b.toPath(), "bytes".getBytes("UTF-8"));
        Files.write(new File(root, "Projects/keep.bin").toPath(), "bytes".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.signIn(activity, server);
        View list = activity.findViewById(R.id.Folder_listview);
        assertTrue(waitFor(list, "a.bin"));

        // A long press selects the first row; once the list has redrawn, a tap adds the second.
        View row = find(list, "a.bin");
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        assertTrue(waitFor(() -> checkBox(list, "a.bin").isChecked()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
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
    }
}
