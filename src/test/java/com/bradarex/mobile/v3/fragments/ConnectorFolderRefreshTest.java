/*
 * Starts a LocalApiServer on an empty folder with the File Shares entry turned on, signs in, and
 * opens File Shares from the side bar. It then fills in and submits the create-connector dialog in
 * the order its form needs: zone first, because the zone list loads from the server, then the text
 * fields. The server is kept in a field so that tearDown stops it after the test even when the
 * test fails.
 */
package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.createMenuItem;
import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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

/**
 * Refresh after creating a connector: once the server has made the connector, the create-connector view model asks
 * for the open "File Shares" folder to be reloaded, and its list shows the new connector from the server without the
 * user pulling it down.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectorFolderRefreshTest {
    /**
     * JUnit makes and removes a temporary folder for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Stays null until the test starts the server, which is why tearDown checks it.
     */
    private LocalApiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theOpenFolderShowsTheNewConnector() throws Exception {
        // showFileShares() is chained before start(), so the server offers File Shares from its
        // first request.
        server = new LocalApiServer(folder.newFolder("files"), 0).showFileShares().start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        // The side bar entry shows only after sign-in has finished, so the test waits for it
        // before opening it.
        waitFor(() -> shows(activity.getWindow().getDecorView(), "File Shares"));
        com.bradarex.mobile.testing.AppDriver.openFromSideBar(activity, "File Shares");
        View list = activity.findViewById(R.id.Folder_listview);
        // This baseline shows that any later "Projects" row can only come from the automatic
        // reload.
        assertFalse(shows(list, "Projects"));

        createMenuItem(activity, R.id.FABFolder).performClick();
        ShadowLooper.idleMainLooper();
        // The create-connector dialog appears after the looper runs, under the shared "DIALOG"
        // tag.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("DIALOG") instanceof CreateConnectorFragment);
        View form = ((CreateConnectorFragment) activity.getFragmentManager().findFragmentByTag("DIALOG")).getView();
        form.findViewById(R.id.CreateConnector_selectZone).performClick();
        ListView zones = form.findViewById(R.id.SelectZone_listZones);
        // The zones load from the server, so the test waits for a non-empty adapter before
        // clicking position 0.
        waitFor(() -> zones.getAdapter() != null && zones.getAdapter().getCount() > 0);
        zones.performItemClick(zones.getAdapter().getView(0, null, zones), 0, 0);
        ShadowLooper.idleMainLooper();
        ((EditText) form.findViewById(R.id.CreateConnector_nameInput)).setText("Projects");
        ((EditText) form.findViewById(R.id.CreateConnector_path)).setText("\\\\fileserver\\projects");
        ((EditText) form.findViewById(R.id.CreateConnector_username)).setText("jo");
        ((EditText) form.findViewById(R.id.CreateConnector_password)).setText("secret");
        form.findViewById(R.id.CreateConnector_createButton).performClick();

        // No pull-down: the folder reloads by itself and lists what the server now holds.
        waitFor(() -> !server.getFileShares().isEmpty());
        // The server's record of the share is awaited first, so a timeout here points at the list
        // reload and not at the create request.
        waitFor(() -> shows(list, "Projects"));
        // The waitFor above returns its result without failing, so this assertion is what makes
        // the test fail if the row never shows.
        assertTrue(shows(list, "Projects"));
    }
}
