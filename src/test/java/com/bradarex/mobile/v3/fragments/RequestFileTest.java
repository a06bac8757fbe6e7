package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.createMenuItem;
import static com.bradarex.mobile.testing.AppDriver.dialog;
import static com.bradarex.mobile.testing.AppDriver.openFolder;
import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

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

import java.io.File;
import java.util.List;

/**
 * Request files: after sign-in the main screen opens the first top-level folder; the create button's request action
 * offers the ways to request files, "request with ShareFile" opens the share screen in request mode, and sending it
 * to a typed address makes a request share on the server for that recipient, whose uploads land in the open folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RequestFileTest {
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
    public void requestsFilesFromTheTypedRecipient() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Inbox/Old").mkdirs();
        server = new LocalApiServer(root, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        openFolder(activity, "Inbox");
        View list = activity.findViewById(R.id.Folder_listview);
        waitFor(() -> shows(list, "Old"));
        assertTrue(shows(list, "Old"));

        // The create button opens the create menu; its request action offers the ways to request files.
        View request = createMenuItem(activity, R.id.FABRequest);
        assertEquals(View.VISIBLE, request.getVisibility());
        request.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog(activity) instanceof RequestFileOptionsDialog);
        dialog(activity).getView().findViewById(R.id.requestWithSF).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog(activity) instanceof ShareFragment);
        View share = dialog(activity).getView();

        EditText emailBox = (EditText) share.findViewById(R.id.SendFile_emailBox);
        emailBox.requestFocus();
        emailBox.append("friend@example.com");
        View add = share.findViewById(R.id.button_AddEmail);
        if (add.isEnabled() && add.getVisibility() == View.VISIBLE) {
            add.performClick();
        }
        ((EditText) share.findViewById(R.id.SendGeneric_subjectBox)).setText("Your photos");
        share.findViewById(R.id.SendGeneric_SubmitButton).performClick();
        waitFor(() -> !server.getShares().isEmpty());
        List<JsonObject> shares = server.getShares();
        assertEquals(1, shares.size());
        JsonObject sent = shares.get(0);
        assertEquals("Request", sent.get("ShareType").getAsString());
        assertEquals("friend@example.com", sent.get("Emails").getAsString());
        assertEquals("Inbox", sent.getAsJsonObject("Parent").get("FileName").getAsString());
    }
}
