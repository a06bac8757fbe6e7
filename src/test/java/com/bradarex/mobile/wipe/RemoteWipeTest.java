/*
 * Verifies that a server-ordered wipe of the signed-in user clears that account and reports back.
 * The test routes the app's device-service host to the local server and backs binds to WipeService
 * with a real service instance. After sign-in it reads the device id and user id, tells the server
 * to wipe that user on that device, and requests a wipe check. It then waits for the server to
 * receive a wipe report.
 */
package com.bradarex.mobile.wipe;

import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.bradarex.mobile.DeviceIdStore;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.google.gson.JsonObject;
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

import java.util.List;

/**
 * Remote wipe: the file-sharing service says the device must wipe the signed-in user; the wipe check the screens
 * request from the wipe service removes the account's stored data and posts the wipe report back to the service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteWipeTest {
    /**
     * The temporary folder holds the server's files.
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
    public void wipesTheUserTheServerNames() throws Exception {
        server = new LocalApiServer(folder.newFolder("files"), 0).start();
        // The device service is the local server, not the domains the app names.
        com.pelvaro.sharefile.api.j.b_2.host = "http://127.0.0.1:" + server.getPort();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands this binder to any bind to the WipeService component, so the wipe
        // service manager talks to a service instance that setupService created.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WipeService.class),
                Robolectric.setupService(WipeService.class).onBind(new Intent()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        // Both the account and the device id must exist, because the wipe order names the device
        // and the user.
        waitFor(() -> ViewModels.getAccountManager().getRepository().getAccounts().length > 0
                && DeviceIdStore.getInstance().getDeviceId() != null);
        String userId = ServiceLocator2.getSelectedItemStore().getCurrentUserId();
        assertNotNull(ServiceLocator2.getAccountStore().findAccount(userId));
        String deviceId = DeviceIdStore.getInstance().getDeviceId();
        assertNotNull(deviceId);

        // The server records that this user must be wiped on this device, and the following wipe
        // check picks that order up.
        server.wipeUser(deviceId, userId);
        WipeServiceManager.getInstance(activity).requestWipeCheck();
        // The report list is fetched once, and the wait polls it until a report appears.
        List<JsonObject> reports = server.wipeReports(deviceId);
        waitFor(() -> !reports.isEmpty());

        // The account store no longer finds the user once the wipe has run.
        assertNull(ServiceLocator2.getAccountStore().findAccount(userId));
        assertEquals(1, reports.size());
        // The first wipe result must name the wiped user, and its Success field must read as the
        // string "true".
        JsonObject result = reports.get(0).getAsJsonArray("WipeResults").get(0).getAsJsonObject();
        assertEquals(userId, result.get("Id").getAsString());
        assertEquals("true", result.get("Success").getAsString());
    }
}
