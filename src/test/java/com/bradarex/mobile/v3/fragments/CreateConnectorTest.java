package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.createMenuItem;
import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.google.gson.JsonObject;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Create a connector: the account's top folder holds the "File Shares" connectors folder, which the user opens from
 * the side bar after sign-in; the create button's folder action there opens the create-connector dialog. Picking the zone
 * the server lists and confirming a typed name, share address and credentials makes the connector on the server and
 * shows it in the folder's list. An empty name shows the dialog's message and makes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateConnectorTest {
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
    public void createsTheTypedConnectorInTheChosenZone() throws Exception {
        server = new LocalApiServer(folder.newFolder("files"), 0).showFileShares().start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        waitFor(() -> shows(activity.getWindow().getDecorView(), "File Shares"));
        com.bradarex.mobile.testing.AppDriver.openFromSideBar(activity, "File Shares");

        createMenuItem(activity, R.id.FABFolder).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("DIALOG") instanceof CreateConnectorFragment);
        CreateConnectorFragment dialog = (CreateConnectorFragment) activity.getFragmentManager().findFragmentByTag("DIALOG");
        assertNotNull(dialog);
        View form = dialog.getView();

        // The zone button shows the zones the server offers for network shares; a row picks one.
        form.findViewById(R.id.CreateConnector_selectZone).performClick();
        ListView zones = form.findViewById(R.id.SelectZone_listZones);
        waitFor(() -> zones.getAdapter() != null && zones.getAdapter().getCount() > 0);
        zones.measure(0, 0);
        zones.layout(0, 0, 480, 800);
        View row = zones.getAdapter().getView(0, null, zones);
        zones.performItemClick(row, 0, 0);
        ShadowLooper.idleMainLooper();

        ((EditText) form.findViewById(R.id.CreateConnector_path)).setText("\\\\fileserver\\projects");
        ((EditText) form.findViewById(R.id.CreateConnector_username)).setText("jo");
        ((EditText) form.findViewById(R.id.CreateConnector_password)).setText("secret");

        // An empty name: the name field shows its message and nothing is made.
        form.findViewById(R.id.CreateConnector_createButton).performClick();
        ShadowLooper.idleMainLooper();
        TextInputLayout nameLayout = form.findViewById(R.id.nameTextInputLayout);
        assertEquals(activity.getString(R.string.strPlsReviseFolderName), String.valueOf(nameLayout.getError()));
        assertTrue(server.getFileShares().isEmpty());

        ((EditText) form.findViewById(R.id.CreateConnector_nameInput)).setText("Projects");
        form.findViewById(R.id.CreateConnector_createButton).performClick();
        waitFor(() -> !server.getFileShares().isEmpty());
        List<JsonObject> made = server.getFileShares();
        assertEquals(1, made.size());
        assertEquals("Projects", made.get(0).get("Name").getAsString());
        assertEquals("\\\\fileserver\\projects", made.get(0).get("Description").getAsString());
        assertEquals("local", made.get(0).getAsJsonObject("Zone").get("Id").getAsString());
        // The user pulls the list down to refresh it; the new connector shows there.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("DIALOG") == null);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        View list = activity.findViewById(R.id.Folder_listview);
        waitFor(() -> shows(list, "Projects"));
        assertTrue(shows(list, "Projects"));
    }
}
