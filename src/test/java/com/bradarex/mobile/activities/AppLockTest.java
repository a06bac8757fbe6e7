package com.bradarex.mobile.activities;

import static com.bradarex.mobile.testing.AppDriver.fragment;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bradarex.mobile.dialogs.PasscodeSettingsDialog;
import com.bradarex.mobile.dialogs.SetPinFragment;
import com.bradarex.mobile.dialogs.VerifyPinFragment;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import org.junit.Test;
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
 * App lock: the user sets a PIN in the passcode settings, the app comes back after the lock timeout and shows the
 * lock screen, which refuses a wrong PIN (counting the attempt) and unlocks with the right one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.bradarex.mobile.applock") // the lock's clock follows the test clock
public class AppLockTest {

    @Test
    public void lockScreenRefusesWrongPinAndUnlocksWithTheRightOne() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // an account the way SFConfigXMLParseActivity.connectAccount makes one
        AccountModel account = ServiceLocator2.getAccountStore().createDummyAccount("Lock test");
        ViewModels.getAccountManager().getDataSource().reload();
        ViewModels.getAccountManager().setAccount(account);
        // the selection runs as an AsyncTask; wait for it to open the account
        waitFor(() -> ViewModels.getAccountManager().getCurrentAccount().get() == account);
        assertEquals(account, ViewModels.getAccountManager().getCurrentAccount().get());

        // account settings -> passcode settings -> set PIN, entered twice
        ViewModels.getAccountManager().close();
        idle();
        PasscodeSettingsDialog settings = fragment(main.get(), PasscodeSettingsDialog.class);
        settings.getView().findViewById(R.id.setPinButton).performClick();
        idle();
        SetPinFragment setPin = fragment(main.get(), SetPinFragment.class);
        enter(setPin, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4);
        enter(setPin, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4);
        idle();
        assertEquals(AccountModel.AuthType.PIN, account.observeAuthType().get());

        // the app goes away and comes back after the lock timeout
        main.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofMillis(account.observeRoles().get().timeoutSeconds * 1000L + 1000));
        main.restart().resume();
        idle();
        ShadowActivity.IntentForResult lockRequest = shadowOf(main.get()).getNextStartedActivityForResult();
        assertNotNull(lockRequest);
        assertEquals(AppLockActivity.class.getName(), lockRequest.intent.getComponent().getClassName());

        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class, lockRequest.intent).setup().get();
        idle();
        VerifyPinFragment verify = fragment(lock, VerifyPinFragment.class);

        // a wrong PIN is refused and counted
        enter(verify, R.id.pin9, R.id.pin9, R.id.pin9, R.id.pin9);
        idle();
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.strInvalidPIN),
                ((TextView) verify.getView().findViewById(R.id.headingTextView)).getText().toString());
        assertEquals(1, account.observeRoles().get().failedAttempts);
        TextView attempts = verify.getView().findViewById(R.id.numberOfAttempts);
        assertEquals(View.VISIBLE, attempts.getVisibility());
        assertEquals((account.observeRoles().get().maxAttempts - 1) + " tries remaining", attempts.getText().toString());

        // the right PIN unlocks
        enter(verify, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4);
        idle();
        assertTrue(lock.isFinishing());
        assertEquals(17, shadowOf(lock).getResultCode());
        assertEquals(0, account.observeRoles().get().failedAttempts);
        shadowOf(main.get()).receiveResult(lockRequest.intent, shadowOf(lock).getResultCode(), null);
        idle();
        main.pause();
        main.resume();
        idle();
        // no unlock asked again (the unlocked resume may open the old app's move prompt, MigrationTest)
        ShadowActivity.IntentForResult next = shadowOf(main.get()).getNextStartedActivityForResult();
        assertTrue(next == null || !AppLockActivity.class.getName().equals(next.intent.getComponent().getClassName()));
    }

    private static void enter(Fragment pad, int... keys) {
        for (int key : keys) {
            pad.getView().findViewById(key).performClick();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
