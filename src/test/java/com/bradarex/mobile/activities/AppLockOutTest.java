package com.bradarex.mobile.activities;

import static com.bradarex.mobile.testing.AppDriver.fragment;
import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.bradarex.mobile.auth.TokenStore;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.dialogs.PasscodeSettingsDialog;
import com.bradarex.mobile.dialogs.SetPinFragment;
import com.bradarex.mobile.dialogs.VerifyPinFragment;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * App lock-out: a signed-in user with a PIN comes back after the lock timeout and enters wrong PINs until the
 * attempts the account allows run out; the lock screen then signs the account out and closes without unlocking.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.bradarex.mobile.applock") // the lock's clock follows the test clock
public class AppLockOutTest {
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
    public void wrongPinsUntilTheAttemptsRunOutSignTheAccountOut() throws Exception {
        java.io.File files = folder.newFolder("files");
        new java.io.File(files, "plan.txt").createNewFile();
        server = new LocalApiServer(files, 0).start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        signIn(main.get(), server);
        android.view.View list = main.get().findViewById(R.id.Folder_listview);
        assertTrue(waitFor(list, "plan.txt"));
        AccountModel account = ViewModels.getAccountManager().getCurrentAccount().get();
        assertNotNull(TokenStore.getInstance().getToken(account.getId3()));
        assertNotNull(DataManager.getSessionStore().getUser(account.getId3()).accessToken);

        // passcode settings -> set PIN, entered twice
        ViewModels.getAccountManager().close();
        idle();
        fragment(main.get(), PasscodeSettingsDialog.class).getView().findViewById(R.id.setPinButton).performClick();
        idle();
        SetPinFragment setPin = fragment(main.get(), SetPinFragment.class);
        enter(setPin, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4);
        idle();
        assertEquals(AccountModel.AuthType.PIN, account.observeAuthType().get());

        // away past the lock timeout: the lock screen is asked for
        main.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofMillis(account.observeRoles().get().timeoutSeconds * 1000L + 1000));
        main.restart().resume();
        idle();
        ShadowActivity.IntentForResult lockRequest = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(AppLockActivity.class.getName(), lockRequest.intent.getComponent().getClassName());
        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class, lockRequest.intent).setup().get();
        idle();
        VerifyPinFragment verify = fragment(lock, VerifyPinFragment.class);
        TextView attempts = verify.getView().findViewById(R.id.numberOfAttempts);

        // wrong PINs: each counted while tries remain, and the screen stays
        int maxAttempts = account.observeRoles().get().maxAttempts;
        for (int i = 1; i < maxAttempts; i++) {
            enter(verify, R.id.pin9, R.id.pin9, R.id.pin9, R.id.pin9);
            idle();
            assertFalse(lock.isFinishing());
            assertEquals((maxAttempts - i) + " tries remaining", attempts.getText().toString());
        }

        // the last allowed wrong PIN: the account is signed out (its token and stored access token gone) and the
        // lock screen closes without unlocking; the main screen stays without an account
        enter(verify, R.id.pin9, R.id.pin9, R.id.pin9, R.id.pin9);
        assertTrue(waitFor(lock::isFinishing));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).getResultCode());
        assertEquals(0, account.observeRoles().get().failedAttempts);
        assertNull(ViewModels.getAccountManager().getCurrentAccount().get());
        assertNull(TokenStore.getInstance().getToken(account.getId3()));
        assertNull(DataManager.getSessionStore().getUser(account.getId3()).accessToken);

        shadowOf(main.get()).receiveResult(lockRequest.intent, shadowOf(lock).getResultCode(), null);
        idle();
        assertNull(ViewModels.getAccountManager().getCurrentAccount().get());
        // the list no longer shows the signed-out account's files
        assertTrue(waitFor(() -> !shows(list, "plan.txt")));
    }

    private static void enter(android.app.Fragment pad, int... keys) {
        for (int key : keys) {
            pad.getView().findViewById(key).performClick();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
