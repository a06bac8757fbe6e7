package com.bradarex.mobile.activities;

import static com.bradarex.mobile.testing.AppDriver.clickRow;
import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.finishSignIn;
import static com.bradarex.mobile.testing.AppDriver.fragment;
import static com.bradarex.mobile.testing.AppDriver.openHome;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static com.bradarex.mobile.testing.AppDriver.waitForFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.bradarex.mobile.dialogs.AccountSettingsFragment;
import com.bradarex.mobile.dialogs.PasscodeSettingsDialog;
import com.bradarex.mobile.dialogs.SetPasscodeFragment;
import com.bradarex.mobile.dialogs.SetPinFragment;
import com.bradarex.mobile.dialogs.VerifyPasscodeFragment;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

/**
 * The account's policy requires an alphanumeric app lock: right after sign-in the app makes the user set a passcode
 * before the account opens, the passcode settings do not let the user pick a PIN instead, and back after the lock
 * timeout the lock screen asks for the passcode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.bradarex.mobile.applock") // the lock's clock follows the test clock
public class PolicyLockTest {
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
    public void signInUnderPasscodePolicyMakesTheUserSetAPasscode() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).pinLockType("Alphanumeric").start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        ShadowLooper.idleMainLooper();
        finishSignIn(activity, shadowOf(activity).getNextStartedActivityForResult(), server, "user@localhost");

        // the passcode must be set before the account opens
        SetPasscodeFragment setPasscode = waitForFragment(activity, SetPasscodeFragment.class);
        assertNull(ViewModels.getAccountManager().getCurrentAccount().get());
        enter(setPasscode, "open sesame");
        enter(setPasscode, "open sesame");
        View screen = activity.getWindow().getDecorView();
        openHome(activity);
        assertTrue(waitFor(screen, "Projects"));
        AccountModel account = ViewModels.getAccountManager().getCurrentAccount().get();
        assertEquals(AccountModel.AuthType.PASSCODE, account.observeAuthType().get());

        // side bar -> account settings -> passcode lock: after the passcode the app offers only a new passcode,
        // no choice of a PIN
        ListView list = (ListView) screen.findViewById(R.id.accountList);
        list.setSelection(list.getCount() - 1); // the side bar's last rows are below the fold
        ShadowLooper.idleMainLooper();
        waitFor(list, "Account settings");
        clickRow(find(list, "Account settings"));
        fragment(activity, AccountSettingsFragment.class).getView().findViewById(R.id.strPasscodeLockLayout).performClick();
        ShadowLooper.idleMainLooper();
        enter(waitForFragment(activity, VerifyPasscodeFragment.class), "open sesame");
        setPasscode = waitForFragment(activity, SetPasscodeFragment.class);
        assertTrue(activity.getFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof PasscodeSettingsDialog || f instanceof SetPinFragment));
        setPasscode.getDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(AccountModel.AuthType.PASSCODE, account.observeAuthType().get());

        // back after the lock timeout, the lock screen asks for the passcode and takes it
        main.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(account.observeRoles().get().timeoutSeconds + 1));
        main.restart().resume();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult lockRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(lockRequest);
        assertEquals(AppLockActivity.class.getName(), lockRequest.intent.getComponent().getClassName());
        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class, lockRequest.intent).setup().get();
        enter(waitForFragment(lock, VerifyPasscodeFragment.class), "open sesame");
        assertTrue(lock.isFinishing());
    }

    /** Types the text into the password field and presses the keyboard's Done key. */
    private static void enter(android.app.Fragment pad, String text) {
        EditText field = pad.getView().findViewById(R.id.passwordEditText);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
    }
}
