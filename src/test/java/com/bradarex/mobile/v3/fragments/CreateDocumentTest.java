/*
 * Runs one end-to-end scenario on Robolectric against a LocalApiServer whose file tree is a
 * temporary folder, handing control between activities by hand. The main activity's create dialog
 * starts the viewer; the editor's controller is then driven through its lifecycle, and the
 * viewer's result is fed back to the main activity with receiveResult. The upload activity is
 * built from the intent that follows, and the transfer service is run until the server's Docs
 * folder holds the file. tearDown stops the server that the test stores in the shared field.
 */
package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.createMenuItem;
import static com.bradarex.mobile.testing.AppDriver.documentViewer;
import static com.bradarex.mobile.testing.AppDriver.officeEditor;
import static com.bradarex.mobile.testing.AppDriver.openFolder;
import static com.bradarex.mobile.testing.AppDriver.runTransferService;
import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.uploadToOpenFolder;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFUploadToActivityInternal;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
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
import java.util.zip.ZipFile;

/**
 * Create a word document: the create button's file action opens the document-type dialog, whose Document button has
 * the main screen start the document viewer on a new "Document.docx" that the office editor creates. The user types
 * a word and leaves; the new document is saved under a name (Save As), and the upload screen the main screen opens
 * for it puts it into the open folder on the server, a DOCX holding the word.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateDocumentTest {
    /**
     * JUnit gives each run a fresh directory that backs the server's files and removes it after
     * the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set only once the server has started; it stays null if setup fails earlier, which is why
     * tearDown checks it.
     */
    private LocalApiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void createsAWordDocumentAndUploadsItToTheOpenFolder() throws Exception {
        File root = folder.newFolder("files");
        File docs = new File(root, "Docs");
        docs.mkdir();
        // old.txt gives Docs a visible entry, so seeing it in the list proves the folder has
        // loaded before the create menu is used.
        Files.write(new File(docs, "old.txt").toPath(), "old".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The controller is kept, not just the activity, so the main screen can later be paused
        // and stopped while the upload screen is in front.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        signIn(activity, server);
        openFolder(activity, "Docs");
        View list = activity.findViewById(R.id.Folder_listview);
        assertTrue(waitFor(() -> shows(list, "old.txt")));

        View item = createMenuItem(activity, R.id.FABFile);
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        // waitFor returns a boolean here, so asserting it fails the test when the dialog never
        // appears instead of going on to a null fragment.
        assertTrue(waitFor(() -> activity.getFragmentManager().findFragmentByTag("DIALOG")
                instanceof CreateDocumentFragment));
        activity.getFragmentManager().findFragmentByTag("DIALOG").getView().findViewById(R.id.btnDocument)
                .performClick();
        // Running the work posted by the click queues the viewer's start before documentViewer
        // looks for it.
        ShadowLooper.idleMainLooper();
        Activity viewer = documentViewer(activity);
        ActivityController<RendererO2Activity> editor = officeEditor(viewer);

        // The user types into the new document and goes back; the prompt's Save As saves it and closes the editor.
        CoreTextScrollView text = editor.get().getFragmentManager().findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG)
                .getView().findViewById(com.valroro.o2.api.R.id.o2__document_textview);
        // Text goes in through the view's input connection, the path a keyboard uses; a cursor
        // position of 1 puts the cursor after "Hello", and a true result shows the view took the
        // text.
        assertTrue(text.onCreateInputConnection(new EditorInfo()).commitText("Hello", 1));
        // Going back with unsaved text raises the DocumentModifiedDialog; idling the looper lets
        // it show before its fragment is looked up.
        editor.get().onBackPressed();
        ShadowLooper.idleMainLooper();
        ((DialogFragment) editor.get().getFragmentManager().findFragmentByTag("DocumentModifiedDialog")).getDialog()
                .findViewById(R.id.saveAsButton).performClick();
        assertTrue(waitFor(editor.get()::isFinishing));
        // finish() only marks the editor; the controller runs its remaining lifecycle, after which
        // the viewer must already be finishing.
        editor.pause().stop().destroy();
        assertTrue(viewer.isFinishing());
        // Results are not passed between these activities here on their own, so the viewer's
        // result code and intent are handed to the main activity, whose result handling then
        // starts the upload screen.
        shadowOf(activity).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(),
                shadowOf(viewer).getResultIntent());

        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SFUploadToActivityInternal.class.getName(), send.getComponent().getClassName());
        main.pause().stop();
        uploadToOpenFolder(Robolectric.buildActivity(SFUploadToActivityInternal.class, send).setup().get(), "Docs");
        runTransferService(app);
        // The server keeps files directly under its root folder, so the upload shows up in the
        // local Docs directory.
        File arrived = new File(docs, "Document.docx");
        // The empty queue is checked as well as the file, so the assertion waits for the transfer
        // to finish, not only for the file to appear.
        assertTrue(waitFor(() -> arrived.exists() && QueueManager.getQueuedItems().isEmpty()));
        // A DOCX is a zip archive with its body text in word/document.xml; ">Hello<" matches the
        // word as the whole content of one XML element, and try-with-resources closes the archive.
        try (ZipFile docx = new ZipFile(arrived)) {
            assertTrue(new String(docx.getInputStream(docx.getEntry("word/document.xml")).readAllBytes(),
                    StandardCharsets.UTF_8).contains(">Hello<"));
        }
    }
}
