package com.bradarex.mobile.mirgrate.citrix;

import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Migration from the older app: the app as installed from the store (not managed, its package one of those that
 * moved) asks its signed-in user to move to the new package; the prompt's download opens the new app's store page
 * and uninstalls this one. The managed app's migration is MigrationTest (mdxmigration).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CitrixMigrationTest {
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
    public void oldAppAsksToMoveToTheNewApp() throws Exception {
        server = new LocalApiServer(folder.newFolder("files"), 0).start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        signIn(main.get(), server);
        assertTrue(waitFor(main.get().getWindow().getDecorView(), "user@localhost"));

        // the user comes back to the app: the prompt to move opens
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CitrixMigrationActivity.class.getName(), open.getComponent().getClassName());

        CitrixMigrationActivity prompt = Robolectric.buildActivity(CitrixMigrationActivity.class, open).setup().get();
        String app = prompt.getString(R.string.app_name);
        assertEquals(prompt.getString(R.string.strMigrationTitle, app),
                ((TextView) prompt.findViewById(R.id.tablet_migration_main_title)).getText().toString());
        assertEquals(prompt.getString(R.string.strMigrationGooglePlayMessage, app),
                ((TextView) prompt.findViewById(R.id.tablet_migration_main_text)).getText().toString());
        TextView start = prompt.findViewById(R.id.tablet_migration_start);
        assertEquals(prompt.getString(R.string.strMigrationDownloadGooglePlay), start.getText().toString());

        // download: the new app's store page, and over it this app's uninstall
        start.performClick();
        assertTrue(prompt.isFinishing());
        Application application = RuntimeEnvironment.getApplication();
        Intent uninstall = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + application.getPackageName(), uninstall.getDataString());
        assertEquals("market://details?id=com.pelvaro.sharefile", shadowOf(application).getNextStartedActivity().getDataString());

        // shown at most once every two minutes
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(main.get()).getNextStartedActivity();
        assertTrue(again == null || !CitrixMigrationActivity.class.getName().equals(again.getComponent().getClassName()));
    }
}
