/*
 * Writes a three-entry zip into the cache directory, opens it in ZipActivity through the path and
 * name extras, and walks the viewer as a user would: the top-level listing, then the folder's
 * listing, then extracting its file. MainActivity and a dummy local account are set up first, and
 * pending main-looper work is run before the viewer starts. Viewer work that finishes later is
 * awaited by polling: the looper is idled with short sleeps between checks.
 */
package com.bradarex.mobile.editing.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.zipviewer.ZipViewer;
import com.bradarex.zipviewer.model.ZipNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Opens a local .zip in the zip viewer with the intent the app's editor service builds, lists its entries, opens
 * the folder inside it and extracts a file from it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZipViewerTest {

    @Test
    public void listsOpensFolderAndExtracts() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "archive.zip");
        // Closing the ZipOutputStream writes the central directory, so the archive is complete
        // before the viewer reads it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The trailing slash makes this a directory entry. Its child below is expected only
            // inside the folder, not at the top level.
            out.putNextEntry(new ZipEntry("docs/"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("docs/inner.dat"));
            out.write("inner text".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("hello zip".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        AccountModel account = ServiceLocator2.getAccountStore().createDummyAccount("Local");
        ViewModels.getAccountManager().getDataSource().reload();
        ViewModels.getAccountManager().setAccount(account);
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZipActivity.class);
        intent.putExtra(ZipViewer.EXTRA_FILE_PATH, zip.getPath());
        intent.putExtra(ZipViewer.EXTRA_FILE_NAME, "archive.zip");
        // setup() runs the activity through create, start and resume, but the entry list may still
        // be filled asynchronously, hence waitForList.
        ZipActivity activity = Robolectric.buildActivity(ZipActivity.class, intent).setup().get();
        ListView list = waitForList(activity);

        assertArrayEquals(new String[] {"docs", "readme.txt"}, names(list));

        // Position 0 is "docs" per the assertion above. A null view is enough for performItemClick
        // to reach the list's click listener.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is looked up again from the window rather than reusing the earlier reference,
        // so the assertion reads whatever list is shown after the click.
        list = list(activity.getWindow().getDecorView());
        assertArrayEquals(new String[] {"inner.dat"}, names(list));

        list.performItemClick(null, 0, 0);
        File dir = new File(activity.getFilesDir(), ZipViewer.EXTRA_ZIP);
        File[] extracted = null;
        // Up to 300 polls of 50 ms, about 15 s. The loop stops only when a file exists with at
        // least 10 bytes, the length of "inner text", so a partly written file is not checked.
        for (int i = 0; i < 300 && (extracted == null || extracted.length == 0 || extracted[0].length() < 10); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            extracted = dir.listFiles();
        }
        assertNotNull(extracted);
        assertEquals(1, extracted.length);
        assertTrue(extracted[0].getName().endsWith(".dat"));
        assertEquals("inner text", new String(Files.readAllBytes(extracted[0].toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Idles the main looper before each lookup, so posted UI updates land. It accepts a list only
     * once an adapter is attached.
     */
    private static ListView waitForList(ZipActivity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = list(activity.getWindow().getDecorView());
            if (list != null && list.getAdapter() != null) {
                return list;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the zip's entries were not listed");
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null if the tree has
     * none.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = list(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static String[] names(ListView list) {
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            // Assumes every adapter item is a ZipNode; any other item type throws
            // ClassCastException.
            names[i] = ((ZipNode) list.getAdapter().getItem(i)).getName();
        }
        return names;
    }
}
