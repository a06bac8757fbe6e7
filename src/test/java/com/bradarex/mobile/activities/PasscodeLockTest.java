package com.bradarex.mobile.activities;

import static com.bradarex.mobile.testing.AppDriver.clickRow;
import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.fragment;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static com.bradarex.mobile.testing.AppDriver.waitForFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradarex.mobile.dialogs.AccountSettingsFragment;
import com.bradarex.mobile.dialogs.PasscodeSettingsDialog;
import com.bradarex.mobile.dialogs.PasswordFragment;
import com.bradarex.mobile.dialogs.SetPasscodeFragment;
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
 * App lock with a passcode: after sign-in the user opens the passcode settings from the account settings, turns the
 * lock on and picks "password" instead of a PIN, entering it twice (a confirmation that does not match starts over,
 * with its message). Back after the lock timeout, the lock screen asks
 * for the passcode, refuses a wrong one with its message (counting the attempt) and unlocks with the right one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.bradarex.mobile.applock") // the lock's clock follows the test clock
public class PasscodeLockTest {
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
    public void lockScreenRefusesWrongPasscodeAndUnlocksWithTheRightOne() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        signIn(activity, server);
        View screen = activity.getWindow().getDecorView();
        assertTrue(waitFor(screen, "Projects"));
        AccountModel account = ViewModels.getAccountManager().getCurrentAccount().get();

        // side bar -> account settings -> passcode settings -> lock on -> password, entered twice
        ListView list = (ListView) screen.findViewById(R.id.accountList);
        list.setSelection(list.getCount() - 1); // the side bar's last rows are below the fold
        ShadowLooper.idleMainLooper();
        waitFor(list, "Account settings");
        clickRow(find(list, "Account settings"));
        fragment(activity, AccountSettingsFragment.class).getView().findViewById(R.id.strPasscodeLockLayout).performClick();
        ShadowLooper.idleMainLooper();
        PasscodeSettingsDialog settings = fragment(activity, PasscodeSettingsDialog.class);
        settings.getView().findViewById(R.id.enablePasscodeSwitchLayout).performClick();
        settings.getView().findViewById(R.id.setPasswordButton).performClick();
        ShadowLooper.idleMainLooper();
        SetPasscodeFragment setPasscode = fragment(activity, SetPasscodeFragment.class);
        enter(setPasscode, "open sesame");
        enter(setPasscode, "open sezame"); // a confirmation that does not match starts over
        assertEquals(activity.getString(R.string.strPasswordMismatch), heading(setPasscode));
        assertEquals(AccountModel.AuthType.NONE, account.observeAuthType().get());
        enter(setPasscode, "open sesame");
        assertEquals(activity.getString(R.string.strConfirmPassword), heading(setPasscode));
        enter(setPasscode, "open sesame");
        ShadowLooper.idleMainLooper();
        assertEquals(AccountModel.AuthType.PASSCODE, account.observeAuthType().get());

        // the app goes away and comes back after the lock timeout
        main.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(account.observeRoles().get().timeoutSeconds + 1));
        main.restart().resume();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult lockRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(lockRequest);
        assertEquals(AppLockActivity.class.getName(), lockRequest.intent.getComponent().getClassName());
        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class, lockRequest.intent).setup().get();
        VerifyPasscodeFragment verify = waitForFragment(lock, VerifyPasscodeFragment.class);

        // a wrong passcode is refused with its message and counted
        enter(verify, "open sesame!");
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.strInvalidPasscode), heading(verify));
        assertEquals(1, account.observeRoles().get().failedAttempts);
        TextView attempts = verify.getView().findViewById(R.id.numberOfAttempts);
        assertEquals((account.observeRoles().get().maxAttempts - 1) + " tries remaining", attempts.getText().toString());

        // the right one unlocks
        enter(verify, "open sesame");
        assertTrue(lock.isFinishing());
        assertEquals(17, shadowOf(lock).getResultCode());
        assertEquals(0, account.observeRoles().get().failedAttempts);
        shadowOf(activity).receiveResult(lockRequest.intent, shadowOf(lock).getResultCode(), null);
        main.pause().resume();
        ShadowLooper.idleMainLooper();
        // no unlock asked again (the unlocked resume may open the old app's move prompt, MigrationTest)
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(next == null || !AppLockActivity.class.getName().equals(next.intent.getComponent().getClassName()));
    }

    /** Types the text into the password field and presses the keyboard's Done key. */
    private static void enter(PasswordFragment pad, String text) {
        EditText field = pad.getView().findViewById(R.id.passwordEditText);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
    }

    private static String heading(PasswordFragment pad) {
        return ((TextView) pad.getView().findViewById(R.id.headingTextView)).getText().toString();
    }
}
