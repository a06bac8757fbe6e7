package com.bradarex.saf;

import static com.bradarex.mobile.testing.AppDriver.assertRegisteredNotExported;
import static com.bradarex.mobile.testing.AppDriver.findChild;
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
import android.database.ContentObserver;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

/**
 * Documents provider: after sign-in another app lists the account's root, the root's children (the loading cursor,
 * then the loaded one the provider announces) and reads a file's bytes, downloaded from the file-sharing server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentsProviderTest {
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
    public void listsRootsAndChildrenAndOpensAFile() throws Exception {
        File root = folder.newFolder("files");
        Files.write(new File(root, "report.txt").toPath(), "hello".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        // The wipe check the provider requests asks the local server, not the domains the app names.
        com.pelvaro.sharefile.api.j.b_2.host = "http://127.0.0.1:" + server.getPort();
        // The wipe service the screens bind to answers as the system would bind it.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WipeService.class),
                Robolectric.setupService(WipeService.class).onBind(new Intent()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        waitFor(() -> ViewModels.getAccountManager().getRepository().getAccounts().length > 0);

        String authority = activity.getString(R.string.strSAFAuthority);
        Robolectric.buildContentProvider(SAFProvider.class)
                .create(activity.getPackageManager().resolveContentProvider(authority, 0));
        ContentResolver resolver = activity.getContentResolver();

        Cursor roots = resolver.query(DocumentsContract.buildRootsUri(authority), null, null, null);
        assertTrue(roots.moveToFirst());
        assertEquals("Local User", roots.getString(roots.getColumnIndex(DocumentsContract.Root.COLUMN_TITLE)));
        assertEquals(LocalApiServer.DOMAIN, roots.getString(roots.getColumnIndex(DocumentsContract.Root.COLUMN_SUMMARY)));
        String rootId = roots.getString(roots.getColumnIndex(DocumentsContract.Root.COLUMN_DOCUMENT_ID));
        // Only the app reaches the provider's change-user receiver.
        assertRegisteredNotExported(app, ExternalLockedAccontsManager.class);

        // The root's children, the account's top folder with the home folder: while it loads the provider answers with a loading cursor and
        // announces the children URI once it is in; the picker then queries again.
        Uri children = DocumentsContract.buildChildDocumentsUri(authority, rootId);
        boolean[] changed = {false};
        resolver.registerContentObserver(children, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        Cursor cursor = resolver.query(children, null, null, null);
        for (int i = 0; i < 300 && cursor.getExtras().getBoolean(DocumentsContract.EXTRA_LOADING); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            if (changed[0]) {
                changed[0] = false;
                cursor = resolver.query(children, null, null, null);
            }
        }
        assertFalse(cursor.getExtras().getBoolean(DocumentsContract.EXTRA_LOADING));
        String homeId = null;
        while (cursor.moveToNext()) {
            if ("files".equals(cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME)))) {
                homeId = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID));
            }
        }
        assertNotNull(homeId);
        String fileId = findChild(resolver, DocumentsContract.buildChildDocumentsUri(authority, homeId), "report.txt");
        assertNotNull(fileId);

        ParcelFileDescriptor pfd = resolver.openFileDescriptor(DocumentsContract.buildDocumentUri(authority, fileId), "r");
        // Robolectric's pipe is a file the download thread writes into: read on until the file's bytes are in.
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (FileInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pfd)) {
            byte[] buffer = new byte[64];
            for (int i = 0, n; i < 300 && read.size() < 5; i++) {
                while ((n = in.read(buffer)) > 0) {
                    read.write(buffer, 0, n);
                }
                Thread.sleep(100);
            }
        }
        assertEquals("hello", read.toString("UTF-8"));
    }
}
