package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.documentViewer;
import static com.bradarex.mobile.testing.AppDriver.officeEditor;
import static com.bradarex.mobile.testing.AppDriver.runTransferService;
import static com.bradarex.mobile.testing.AppDriver.select;
import static com.bradarex.mobile.testing.AppDriver.openFolder;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.pelvaro.sharefile.documentrenderer.o2.RendererO2Activity;
import com.pelvaro.sharefile.server.LocalApiServer;
import com.valroro.o2.api.O2Activity;
import com.valroro.wordprocessor.CoreTextScrollView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Edit a server file and save it back: the user selects a text file in the list and picks Edit on the selection
 * toolbar, which runs the file's first open option, the editor; the word view opens the downloaded copy for editing,
 * the user types and goes back, and the prompt's Save saves the copy; the main screen's result handler sends it to
 * the server as the file's new version.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditServerFileTest {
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
    public void savesAnEditedFileBackToTheServer() throws Exception {
        File plan = serverFile(folder);
        server = new LocalApiServer(folder.getRoot(), 0).start();
        edit(server, R.id.saveButton);
        runTransferService(RuntimeEnvironment.getApplication());
        assertTrue(waitFor(() -> new String(read(plan), StandardCharsets.UTF_8).startsWith("Hello plan")
                && QueueManager.getQueuedItems().isEmpty()));
        assertEquals(1, plan.getParentFile().list().length);
        // Once the editor's result is handled, the app is no longer busy.
        assertFalse(ViewModels.getAccountManager().busy().get());
    }

    /**
     * The selection toolbar's Edit on the server's plan.txt opens it in the editor; the user types, goes back and
     * answers the prompt with the given button; the main screen gets the editor's result.
     */
    static void edit(LocalApiServer server, int button) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        openFolder(activity, "Projects");
        View list = activity.findViewById(R.id.Folder_listview);
        assertTrue(waitFor(list, "plan.txt"));

        // The selection toolbar's Edit runs the file's first open option, the editor.
        assertTrue(select(activity, list, "plan.txt").performIdentifierAction(R.id.action_edit, 0));
        // The copy is downloaded, then the document viewer starts (a sign-in screen started meanwhile, as in
        // OpenFileTest, is passed over).
        assertTrue(waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf(activity).getNextStartedActivity();
                return false;
            }
            return next != null;
        }));
        Activity viewer = documentViewer(activity);
        ActivityController<RendererO2Activity> editor = officeEditor(viewer);

        CoreTextScrollView text = editor.get().getFragmentManager().findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG)
                .getView().findViewById(com.valroro.o2.api.R.id.o2__document_textview);
        assertTrue(text.onCreateInputConnection(new EditorInfo()).commitText("Hello ", 1));
        // Back after the edit asks; Save saves the copy and closes the editor, Discard closes it.
        editor.get().onBackPressed();
        ShadowLooper.idleMainLooper();
        DialogFragment prompt = (DialogFragment) editor.get().getFragmentManager()
                .findFragmentByTag("DocumentModifiedDialog");
        assertNotNull(prompt);
        prompt.getDialog().findViewById(button).performClick();
        assertTrue(waitFor(editor.get()::isFinishing));
        editor.pause().stop().destroy();
        assertTrue(waitFor(viewer::isFinishing));

        shadowOf(activity).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(),
                shadowOf(viewer).getResultIntent());
    }

    /** The server's file plan.txt, in the folder Projects. */
    static File serverFile(TemporaryFolder folder) throws java.io.IOException {
        File plan = new File(folder.getRoot(), "Projects/plan.txt");
        plan.getParentFile().mkdirs();
        Files.write(plan.toPath(), "plan".getBytes(StandardCharsets.UTF_8));
        return plan;
    }

    static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }
}
