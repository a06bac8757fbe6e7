package com.bradarex.mobile.activities.login;

import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ay.AccountModel;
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

import java.io.File;
import java.nio.file.Files;

/**
 * Sign in: with no account the main screen opens the login screen; the file-sharing server's web sign-in page sends
 * it to the finish URL with a code, and the login screen's result (the URL, as its web client returns it) makes the
 * main screen create the account from the server's token, store it and open it in the side bar; a home folder that
 * holds only a file opens with the file listed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {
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
    public void addsTheAccountFromTheWebSignIn() throws Exception {
        File root = folder.newFolder("files");
        // The home folder holds only a file.
        Files.write(new File(root, "report.txt").toPath(), "hello".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // No account yet: the main screen's account manager starts the add-account flow; the user fills in the
        // sign-in page of the server (the account's domain), which redirects to the finish URL with a code.
        signIn(activity, server);

        View root0 = activity.getWindow().getDecorView();
        assertTrue(waitFor(root0, "user@localhost"));
        AccountModel stored = ServiceLocator2.getAccountStore().findAccount(
                ServiceLocator2.getSelectedItemStore().getCurrentUserId());
        assertNotNull(stored);
        assertEquals("user@localhost", stored.getEmail());
        // The main screen opens the home folder from the account's top folder and lists the file.
        assertTrue(waitFor(activity.findViewById(R.id.Folder_listview), "report.txt"));
    }
}
