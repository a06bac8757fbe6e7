/*
 * Runs the lock path end to end: one local API server stands in for both the file-sharing service
 * and the device service, the app signs in, the server locks that user for this device, and a wipe
 * check is requested. The test then waits for the current account to clear and checks that the app
 * is locked while the stored account remains, flagged locked.
 */
package com.bradarex.mobile.broadcastreceiver;

import static com.bradarex.mobile.testing.AppDriver.assertRegisteredNotExported;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.bradarex.mobile.DeviceIdStore;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.wipe.WipeService;
import com.bradarex.mobile.wipe.WipeServiceManager;
import com.bradarex.mvvm.ViewModels;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Change user (lock): the file-sharing service lists the signed-in user as locked on this device; the device check
 * marks the account locked and the change-user broadcast leaves it and locks the app, keeping the account stored.
 * Only the app reaches the change-user receiver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeUserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;

    @After
    public void tearDown() {
        // The null check covers a failure before the server was started, such as newFolder
        // throwing.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void locksOutTheUserTheServerNames() throws Exception {
        server = new LocalApiServer(folder.newFolder("files"), 0).start();
        // The device service is the local server, not the domains the app names.
        com.pelvaro.sharefile.api.j.b_2.host = "http://127.0.0.1:" + server.getPort();
        Application app = RuntimeEnvironment.getApplication();
        // Binds requests for WipeService to a real in-process instance of it, so requestWipeCheck
        // reaches working service code.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WipeService.class),
                Robolectric.setupService(WipeService.class).onBind(new Intent()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertRegisteredNotExported(app, ChangeUserBroadcastReceiver.class);
        signIn(activity, server);
        // Both values are needed before locking: lockUser takes the device id, and the current
        // user id read next exists only once an account is stored.
        waitFor(() -> ViewModels.getAccountManager().getRepository().getAccounts().length > 0
                && DeviceIdStore.getInstance().getDeviceId() != null);
        String userId = ServiceLocator2.getSelectedItemStore().getCurrentUserId();
        assertNotNull(ViewModels.getAccountManager().observeCurrentAccount().get());

        // The lock has to be on the server before the wipe check asks for it.
        server.lockUser(DeviceIdStore.getInstance().getDeviceId(), userId);
        WipeServiceManager.getInstance(activity).requestWipeCheck();
        // The result of waitFor is ignored here; the next assertion repeats the condition, so a
        // timeout fails there.
        waitFor(() -> ViewModels.getAccountManager().observeCurrentAccount().isNull());

        assertTrue(ViewModels.getAccountManager().observeCurrentAccount().isNull());
        assertTrue(ViewModels.getAccountManager().getLockState().get());
        // The account is looked up by the id saved before the lock, since the current user is gone
        // by now.
        AccountModel stored = ServiceLocator2.getAccountStore().findAccount(userId);
        assertNotNull(stored);
        assertTrue(stored.getLockedProperty().getValue());
    }
}
