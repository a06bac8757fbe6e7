package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.createMenuItem;
import static com.bradarex.mobile.testing.AppDriver.openFolder;
import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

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

import java.io.File;
import java.nio.file.Files;

/**
 * Create folder: after sign-in the main screen's create button opens the create menu, its folder action opens the
 * create-folder dialog for the current folder, and confirming a typed name creates the folder on the server; an
 * empty name shows the dialog's message and creates nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateFolderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;
    private File root;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void createsTheTypedFolderOnTheServer() throws Exception {
        CreateFolderFragment dialog = openCreateFolder();
        View form = dialog.getView();

        // An empty name: the name field shows its message and nothing is created.
        form.findViewById(R.id.CreateFolder_createButton).performClick();
        ShadowLooper.idleMainLooper();
        TextInputLayout nameLayout = form.findViewById(R.id.CreateFolder_textInputLayout);
        assertEquals(dialog.getString(R.string.strPlsReviseFolderName), String.valueOf(nameLayout.getError()));
        assertEquals(1, root.list().length);

        ((EditText) form.findViewById(R.id.CreateFolder_nameInput)).setText("Plans");
        form.findViewById(R.id.CreateFolder_createButton).performClick();
        // The request runs in the background, and the server makes the folder before it answers.
        for (int i = 0; i < 300 && !new File(root, "Plans").isDirectory(); i++) {
            Thread.sleep(100);
        }
        assertTrue(new File(root, "Plans").isDirectory());
    }

    private CreateFolderFragment openCreateFolder() throws Exception {
        root = new File(folder.newFolder("files"), "Projects");
        root.mkdir();
        Files.write(new File(root, "a.txt").toPath(), "a".getBytes("UTF-8"));
        server = new LocalApiServer(root.getParentFile(), 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        openFolder(activity, "Projects");
        waitFor(activity.getWindow().getDecorView(), "user@localhost");

        View list = activity.findViewById(R.id.Folder_listview);
        waitFor(() -> shows(list, "a.txt"));

        // The create button opens the create menu; its folder action opens the dialog for the open folder.
        createMenuItem(activity, R.id.FABFolder).performClick();
        ShadowLooper.idleMainLooper();

        waitFor(() -> activity.getFragmentManager().findFragmentByTag("DIALOG") instanceof CreateFolderFragment);
        CreateFolderFragment dialog = (CreateFolderFragment) activity.getFragmentManager().findFragmentByTag("DIALOG");
        assertNotNull(dialog);
        return dialog;
    }
}
