package com.bradarex.saf;

import static com.bradarex.mobile.testing.AppDriver.findChild;
import static com.bradarex.mobile.testing.AppDriver.finishSignIn;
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
import android.os.Looper;
import android.provider.DocumentsContract;

import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.wipe.WipeService;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Verify credentials: another app lists a folder of an account whose token the server no longer takes; the documents
 * provider opens the unlock screen, which verifies the user's credentials on the server's sign-in page for that user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerifyCredentialsTest {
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
    public void verifiesTheCredentialsBeforeListingAFolder() throws Exception {
        File root = folder.newFolder("files");
        File projects = new File(root, "Projects");
        projects.mkdir();
        Files.write(new File(projects, "plan.txt").toPath(), "plan".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        com.pelvaro.sharefile.api.j.b_2.host = "http://127.0.0.1:" + server.getPort();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WipeService.class),
                Robolectric.setupService(WipeService.class).onBind(new Intent()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        assertTrue(waitFor(() -> ViewModels.getAccountManager().getRepository().getAccounts().length > 0));
        AccountModel account = ViewModels.getAccountManager().getRepository().getAccounts()[0];

        String authority = activity.getString(R.string.strSAFAuthority);
        Robolectric.buildContentProvider(SAFProvider.class)
                .create(activity.getPackageManager().resolveContentProvider(authority, 0));
        ContentResolver resolver = activity.getContentResolver();
        Cursor roots = resolver.query(DocumentsContract.buildRootsUri(authority), null, null, null);
        assertTrue(roots.moveToFirst());
        String rootId = roots.getString(roots.getColumnIndex(DocumentsContract.Root.COLUMN_DOCUMENT_ID));
        // The root lists the account's top folder: the home folder is there.
        String homeId = findChild(resolver, DocumentsContract.buildChildDocumentsUri(authority, rootId), "files");
        assertNotNull(homeId);
        String projectsId = findChild(resolver, DocumentsContract.buildChildDocumentsUri(authority, homeId), "Projects");
        assertNotNull(projectsId);
        Uri projectsChildren = DocumentsContract.buildChildDocumentsUri(authority, projectsId);

        // The token expires: loading the folder meets the refusal and the renewal is refused too.
        server.expireTokens();
        resolver.query(projectsChildren, null, null, null);
        assertTrue(waitFor(() -> !account.isOnline()));

        // Listing the folder again opens the unlock screen, which asks the user to sign in again as that user.
        shadowOf(app).clearNextStartedActivities();
        Cursor loading = resolver.query(projectsChildren, null, null, null);
        assertTrue(loading.getExtras().getBoolean(DocumentsContract.EXTRA_LOADING));
        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(UnlockAccountActivity.class.getName(), unlock.getComponent().getClassName());
        UnlockAccountActivity screen = Robolectric.buildActivity(UnlockAccountActivity.class, unlock).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("user@localhost", Uri.parse(login.intent.getStringExtra("startUrl")).getQueryParameter("username"));

        // The right password: the server's sign-in page sends the app on; with no lock policy the session is ready.
        finishSignIn(screen, login, server, "user@localhost");
        assertTrue(waitFor(screen::isFinishing));
        assertTrue(account.isOnline());
        assertNotNull(findChild(resolver, projectsChildren, "plan.txt"));

        // Later the token expires again: creating a folder opens the unlock screen, and the unlock goes through.
        server.expireTokens();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        Uri projectsUri = DocumentsContract.buildDocumentUri(authority, projectsId);
        for (int i = 0; i < 2; i++) {
            shadowOf(app).clearNextStartedActivities();
            try {
                DocumentsContract.createDocument(resolver, projectsUri, DocumentsContract.Document.MIME_TYPE_DIR, "Notes");
            } catch (Exception refused) {
                // the server refuses the token, then the account is locked: nothing is created yet
            }
            assertTrue(i == 1 || waitFor(() -> !account.isOnline()));
        }
        Intent unlockAgain = shadowOf(app).getNextStartedActivity();
        assertEquals(UnlockAccountActivity.class.getName(), unlockAgain.getComponent().getClassName());
        UnlockAccountActivity again = Robolectric.buildActivity(UnlockAccountActivity.class, unlockAgain).setup().get();
        finishSignIn(again, shadowOf(again).getNextStartedActivityForResult(), server, "user@localhost");
        assertTrue(waitFor(again::isFinishing));
        assertTrue(account.isOnline());
    }
}
