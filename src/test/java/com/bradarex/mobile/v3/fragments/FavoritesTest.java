/*
 * Checks adding and removing favourites through the PDF viewer against a local API server that
 * exposes a Favorites folder. The test seeds two PDF-like files and a Projects folder and signs
 * in. It then calls pickInViewer on each file: that helper opens the file through the open options
 * dialog, builds the DocRendererActivity host and PDFActivity by hand, clicks the favourite menu
 * item and hands the host's result back to MainActivity. openFromSideBar switches the folder list
 * between the home folder and Favorites, so the list can be checked after each change.
 */
package com.bradarex.mobile.v3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.bradarex.mobile.editing.docrenderer.DocRendererActivity;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.testing.AppDriver;
import com.bradarex.mvvm.file.FileViewContract;
import com.pelvaro.sharefile.documentrenderer.api.DocumentRenderer;
import com.pelvaro.sharefile.documentrenderer.fox.PDFActivity;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/**
 * Favourites: the signed-in user opens a file in the app's viewer and picks "Add to favorites" from its menu; the
 * side bar's Favorites folder then lists the file. Picking "Remove from favorites" the same way takes it off the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.pelvaro.sharefile.documentrenderer.fox.PDFActivity")
public class FavoritesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set once the server starts; null if the test fails before that, hence the null check in
     * tearDown.
     */
    private LocalApiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void addsAndRemovesFavourites() throws Exception {
        File root = folder.newFolder("files");
        for (String name : new String[]{"plan.pdf", "notes.pdf"}) {
            // Each file gets the same small PDF-like body, encoded as ISO-8859-1 so each character
            // is written as one byte.
            Files.write(new File(root, name).toPath(), "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n%%EOF\n"
                    .getBytes("ISO-8859-1"));
        }
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).showFavorites().start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.signIn(activity, server);
        // Waits for a Favorites entry on screen, which the server was built with showFavorites to
        // offer.
        assertTrue(AppDriver.waitFor(activity.getWindow().getDecorView(), "Favorites"));

        pickInViewer(activity, "plan.pdf", "Add to favorites", "plan.pdf added to favorites");
        pickInViewer(activity, "notes.pdf", "Add to favorites", "notes.pdf added to favorites");
        openFromSideBar(activity, "Favorites");
        View list = activity.findViewById(R.id.Folder_listview);
        assertTrue(AppDriver.waitFor(() -> AppDriver.shows(list, "plan.pdf") && AppDriver.shows(list, "notes.pdf")));

        pickInViewer(activity, "plan.pdf", "Remove from favorites", "plan.pdf removed from favorites");
        openFromSideBar(activity, "files");
        // the home folder's load may land after the second tap: Favorites is opened again until it shows
        final int[] polls = new int[1];
        assertTrue(AppDriver.waitFor(() -> {
            // polls[0]++ compares the old value, so Favorites is reopened on the first poll (0 %
            // 20 == 0) and then on polls 20, 40 and so on.
            if (polls[0]++ % 20 == 0) {
                openFromSideBar(activity, "Favorites");
            }
            // Both conditions are checked in the same poll, so a stale list that still shows
            // plan.pdf keeps the wait going.
            return AppDriver.shows(list, "notes.pdf") && !AppDriver.shows(list, "plan.pdf");
        }));
    }

    /** Taps the side bar's row with the title. */
    private static void openFromSideBar(MainActivity activity, String title) {
        ExpandableListView bar = activity.findViewById(R.id.accountList);
        View row = AppDriver.find(bar, title);
        // performItemClick is given the row itself, the bar's direct child, not the inner view
        // that find returned.
        while (row.getParent() != bar) {
            row = (View) row.getParent();
        }
        bar.performItemClick(row, bar.getPositionForView(row), 0);
        // Lets the click's queued work run before the caller inspects the list.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the file in the app's viewer and picks the menu entry with the title; the viewer reports it back. */
    private void pickInViewer(MainActivity activity, String name, String title, String done) throws Exception {
        FileViewContract file = AppDriver.fetchItem(server, "/" + name);
        // Opening shows the open options dialog under the tag "modal"; the idle lets it attach
        // before it is looked up.
        file.open(false);
        ShadowLooper.idleMainLooper();
        OpenOptionsDialog options = (OpenOptionsDialog) activity.getFragmentManager().findFragmentByTag("modal");
        options.getView().findViewById(R.id.llShareFile).performClick();
        assertTrue(AppDriver.waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            // Activities started other than DocRendererActivity are popped and ignored; the wait
            // ends once a DocRendererActivity intent is next in line.
            if (next != null && !DocRendererActivity.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf(activity).getNextStartedActivity();
                return false;
            }
            return next != null;
        }));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        // The intent carries the favourite menu title, so the same file gives "Add to favorites"
        // first and "Remove from favorites" after it was added.
        assertEquals(title, viewer.getStringExtra("com.bradarex.mobile.editing.FavoriteTitle"));

        Application app = RuntimeEnvironment.getApplication();
        // Makes a bindService call for DocumentRenderer get the binder of a service set up here,
        // because the host binds to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DocumentRenderer.class),
                Robolectric.setupService(DocumentRenderer.class).onBind(new Intent()));
        Activity host = Robolectric.buildActivity(DocRendererActivity.class, viewer).setup().get();
        ShadowLooper.idleMainLooper();
        // The host only queues the PDFActivity start; its intent is taken from the host's shadow
        // and the activity is built from it.
        ActivityController<PDFActivity> pdf = Robolectric.buildActivity(PDFActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        // Picking the favourite item finishes the PDF activity; the host finishes only after that
        // activity is destroyed and the looper idles, as the next assertions check.
        assertTrue(shadowOf(pdf.get()).clickMenuItem(R.id.file_overflow_favorite));
        assertTrue(pdf.get().isFinishing());
        pdf.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(host.isFinishing());
        // The host's result is delivered to MainActivity with the original viewer intent; the done
        // message then appears on the main screen.
        shadowOf(activity).receiveResult(viewer, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());
        assertTrue(AppDriver.waitFor(activity.getWindow().getDecorView(), done));
    }
}
