/*
 * Drives the real MainActivity in Robolectric against a LocalApiServer rooted in a JUnit temporary
 * folder, so every server-side effect can be checked by reading plain files. The test follows the
 * file through two UI paths in order: first the open options dialog, polled until a viewer intent
 * appears, then the details dialog reached through an event-bus message.
 */
package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.fetchItem;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.editing.docrenderer.DocRendererActivity;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.account.ConnectorMessage;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.preview.ItemPreviewFactory;
import com.bradarex.mvvm.services.ServiceLocator2;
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
 * Open a file, then rename it in its details: the signed-in user opens a file fetched from the server and picks
 * "view with the app" in the open options; the file is downloaded (the transfer queue paused meanwhile) and the
 * document viewer is started on the local copy, which holds the server's bytes. In the file's details the user
 * renames it inline; the server's folder then holds the file under the new name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenFileTest {
    /**
     * JUnit makes a fresh directory for each test and deletes it afterwards, so each run starts
     * with only the files written here.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;

    @After
    public void tearDown() {
        // The field stays null when the test fails before the server starts, so the guard keeps
        // tearDown from throwing over the real failure.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void opensTheServersFile() throws Exception {
        File root = folder.newFolder("files");
        Files.write(new File(root, "report.pdf").toPath(), "%PDF-1.4 hello from the server".getBytes("UTF-8"));
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        assertTrue(waitFor(activity.getWindow().getDecorView(), "user@localhost"));

        ItemViewModel file = fetchItem(server, "/report.pdf");
        ((FileViewContract) file).open(false);
        // Runs the main-thread work queued by open, so the options dialog is attached under its
        // tag before the lookup.
        ShadowLooper.idleMainLooper();
        OpenOptionsDialog options = (OpenOptionsDialog) activity.getFragmentManager().findFragmentByTag("modal");
        options.getView().findViewById(R.id.llShareFile).performClick();
        Intent viewer = null;
        // Polls for up to 300 × 100 ms, about 30 s, and idles the looper each time. Each
        // getNextStartedActivity call takes the intent off the queue, so a LoginActivity start is
        // dropped and polling goes on until some other activity is started.
        for (int i = 0; i < 300 && (viewer == null || LoginActivity.class.getName().equals(
                viewer.getComponent().getClassName())); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            viewer = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(viewer);
        assertEquals(DocRendererActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("report.pdf", viewer.getStringExtra("com.bradarex.mobile.editing.fileName"));
        // The viewer gets a local path. Reading back the server's exact bytes from it shows the
        // download completed, not only that the intent was sent.
        File local = new File(viewer.getStringExtra("com.bradarex.mobile.editing.fileLocalPath"));
        assertEquals("%PDF-1.4 hello from the server", new String(Files.readAllBytes(local.toPath()), "UTF-8"));

        // The details dialog is reached by posting a ConnectorMessage that carries a preview of
        // the same item on the app's event bus, then idling so the fragment tagged DIALOG is
        // added.
        ServiceLocator2.getEventBus().post(new ConnectorMessage(ItemPreviewFactory.create(file)));
        ShadowLooper.idleMainLooper();
        Fragment details = activity.getFragmentManager().findFragmentByTag("DIALOG");
        assertTrue(details instanceof FileDetailsFragment);
        View view = details.getView();
        view.findViewById(R.id.renameTextView).performClick();
        ((EditText) view.findViewById(R.id.nameEditText)).setText("summary.pdf");
        view.findViewById(R.id.renameSaveCancelLayout).findViewById(R.id.saveTextView).performClick();
        File renamed = new File(root, "summary.pdf");
        // The wait's result is not checked here; the next assertion decides the outcome.
        waitFor(renamed::exists);
        assertTrue(renamed.exists());
        assertFalse(new File(root, "report.pdf").exists());
    }
}
