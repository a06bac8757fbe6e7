/*
 * Exercises the app's documents provider from the resolver side and checks that a created document
 * reaches the server. The test seeds the server with a Projects folder holding one file, signs in,
 * and registers SAFProvider under the app's authority. Through the resolver it walks root, home,
 * Projects by display name using findChild. It then creates and writes a document, runs the
 * transfer service, and waits for the file on the server and in the Projects listing.
 */
package com.bradarex.saf;

import static com.bradarex.mobile.testing.AppDriver.findChild;
import static com.bradarex.mobile.testing.AppDriver.runTransferService;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;

import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.wipe.WipeService;
import com.bradarex.mvvm.ViewModels;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Documents provider: another app creates a document in a folder of the account and writes it; the file is uploaded
 * into that folder on the file-sharing server under the given name, and the folder's children then list it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentsProviderCreateTest {
    /**
     * The temporary folder holds the server's root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;

    /**
     * The server is stopped after the test when one was created.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void createsADocumentInAFolder() throws Exception {
        File root = folder.newFolder("files");
        File projects = new File(root, "Projects");
        projects.mkdir();
        // The existing plan.txt lets the test confirm that the Projects listing works before
        // anything is created.
        Files.write(new File(projects, "plan.txt").toPath(), "plan".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        // The host is set from the running server's port, so requests built from it reach this
        // server.
        com.pelvaro.sharefile.api.j.b_2.host = "http://127.0.0.1:" + server.getPort();
        Application app = RuntimeEnvironment.getApplication();
        // Binds to WipeService are answered with a service instance that setupService created.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WipeService.class),
                Robolectric.setupService(WipeService.class).onBind(new Intent()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        // The provider is queried only after an account exists, since its roots come from the
        // signed-in account.
        assertTrue(waitFor(() -> ViewModels.getAccountManager().getRepository().getAccounts().length > 0));

        // The authority comes from a resource string, and the manifest's provider info for it is
        // resolved so that Robolectric registers SAFProvider under it.
        String authority = activity.getString(R.string.strSAFAuthority);
        Robolectric.buildContentProvider(SAFProvider.class)
                .create(activity.getPackageManager().resolveContentProvider(authority, 0));
        ContentResolver resolver = activity.getContentResolver();
        Cursor roots = resolver.query(DocumentsContract.buildRootsUri(authority), null, null, null);
        // The root query must return at least one row, and the first row's document id is the
        // starting point of the walk.
        assertTrue(roots.moveToFirst());
        String rootId = roots.getString(roots.getColumnIndex(DocumentsContract.Root.COLUMN_DOCUMENT_ID));

        // The root lists the account's top folder: the home folder is there.
        String homeId = findChild(resolver, DocumentsContract.buildChildDocumentsUri(authority, rootId), "files");
        assertNotNull(homeId);
        // Each level is found by display name among the children of the previous level's id: root,
        // then "files", then "Projects".
        String projectsId = findChild(resolver, DocumentsContract.buildChildDocumentsUri(authority, homeId), "Projects");
        assertNotNull(projectsId);
        Uri projectsChildren = DocumentsContract.buildChildDocumentsUri(authority, projectsId);
        // Finding the seeded file confirms that child listings reflect the server's contents.
        assertNotNull(findChild(resolver, projectsChildren, "plan.txt"));

        // createDocument asks the provider for a new text document named notes.txt inside
        // Projects, and returns its URI.
        Uri created = DocumentsContract.createDocument(resolver,
                DocumentsContract.buildDocumentUri(authority, projectsId), "text/plain", "notes.txt");
        assertNotNull(created);
        // The descriptor is opened in "w" mode, and the auto-close stream closes it when the try
        // block ends, so writing is complete before the transfer service runs.
        try (FileOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(
                resolver.openFileDescriptor(created, "w"))) {
            out.write("draft".getBytes("UTF-8"));
        }
        // The transfer service is started so the written document is uploaded.
        runTransferService(app);

        File uploaded = new File(projects, "notes.txt");
        // The upload lands under the server's Projects folder with the name given at creation.
        assertTrue(waitFor(uploaded::exists));
        assertEquals("draft", new String(Files.readAllBytes(uploaded.toPath()), "UTF-8"));
        // The folder's children are polled until the new name is listed too.
        assertTrue(waitFor(() -> findChild(resolver, projectsChildren, "notes.txt") != null));
    }
}
