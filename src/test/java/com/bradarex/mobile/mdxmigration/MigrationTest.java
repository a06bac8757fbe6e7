package com.bradarex.mobile.mdxmigration;

import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.hostconfig.HostnamePrefs;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.SFApplication;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Migration of the managed (MDX-wrapped) app to the store app: the device management turns on the
 * "migrate to Play Store guide" policy with a grace period before the app starts; once the user is signed in and
 * comes back to the app, the migration screen opens with the time left, and its download button opens the store
 * app's page and asks to uninstall this app (there is nothing to export; without a connection it only says so).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MigrationTest.WrappedApp.class)
public class MigrationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;
    private final boolean logging = AppUtils.loggingEnabled;

    /** The app as the device management starts it: wrapped, with its user, SAML token and migration policies. */
    public static class WrappedApp extends SFApplication {
        @Override
        public void onCreate() {
            String assertion = "<saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\"><saml:Subject>"
                    + "<saml:NameID>user@localhost</saml:NameID></saml:Subject><saml:Conditions"
                    + " NotBefore=\"2020-01-01T00:00:00.000Z\" NotOnOrAfter=\"2099-01-01T00:00:00.000Z\"/></saml:Assertion>";
            getSharedPreferences("mdx_sdk", Context.MODE_PRIVATE).edit()
                    .putBoolean("wrapped", true).putString("userName", "user@localhost")
                    .putString("dataSAMLToken", "<DataSAMLToken><Status>Success</Status><SubDomain>localhost</SubDomain>"
                            + "<AccessToken>" + Base64.encodeToString(assertion.getBytes(), Base64.NO_WRAP)
                            + "</AccessToken></DataSAMLToken>")
                    .putString("policy.enableMigrateToPlayStoreGuide", "true")
                    .putString("policy.migrateToPlayStoreGracePeriod", "48").commit();
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        AppUtils.loggingEnabled = logging;
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void managedAppIsSentToTheStoreApp() throws Exception {
        server = new LocalApiServer(folder.newFolder("files"), 0).start();
        AppUtils.loggingEnabled = true;
        HostnamePrefs.saveHostname(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getPort());

        // app start: the managed sign-in takes the MDX user's token
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(main.get().getWindow().getDecorView(), "user@localhost"));

        // the user comes back to the app: the migration screen opens
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(MigrationBaseActivityImpl.class.getName(), open.getComponent().getClassName());

        MigrationBaseActivityImpl migration = Robolectric.buildActivity(MigrationBaseActivityImpl.class, open)
                .setup().get();
        assertTrue(((TextView) migration.findViewById(sharefile.com.mdxtostoremigration.R.id
                .migration_activity_grace_period_text)).getText().toString().startsWith("Time left: 47 hours "));
        assertEquals(migration.getString(R.string.mg__migration_activity_subtitle, migration.getString(R.string.app_name)),
                ((TextView) migration.findViewById(sharefile.com.mdxtostoremigration.R.id
                        .migration_activity_subtitle)).getText().toString());

        // without a connection the download only tells so
        ConnectivityManager connectivity = migration.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        migration.findViewById(sharefile.com.mdxtostoremigration.R.id.migration_activity_download_button).performClick();
        assertEquals(migration.getString(R.string.mg__migration_connection_error_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(migration).getNextStartedActivity());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // download: the store app's page, and over it this app's uninstall (the last started comes first)
        migration.findViewById(sharefile.com.mdxtostoremigration.R.id.migration_activity_download_button).performClick();
        Intent uninstall = shadowOf(migration).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + migration.getPackageName(), uninstall.getDataString());
        Intent store = shadowOf(migration).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.bradarex.xenmobile", store.getDataString());
    }
}
