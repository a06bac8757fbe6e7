/*
 * Drives the fingerprint unlock end to end under Robolectric: a local API server serves a
 * temporary folder holding a Projects directory, the main activity signs in against it, and the
 * shadowed fingerprint manager reports detected hardware with one enrolled finger. The order
 * matters: the sensor is faked before the account settings open, the backup PIN is set before the
 * clock jumps past the lock timeout, and only then does the resumed main activity ask for the
 * lock. The lock activity is built by hand from the intent main started for a result, and its
 * result is handed back to main by hand as well.
 */
package com.bradarex.mobile.activities;

import static com.bradarex.mobile.testing.AppDriver.clickRow;
import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.fragment;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.bradarex.mobile.dialogs.AccountSettingsFragment;
import com.bradarex.mobile.dialogs.FingerprintAuthDialog;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

/**
 * Fingerprint unlock: on a device with an enrolled fingerprint, the account settings offer "Enable fingerprint
 * auth"; with no lock yet the user picks a PIN as backup and sets it. After the lock timeout the lock screen asks
 * for the fingerprint (the key in the device key store guards the scan), and a recognised finger unlocks the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.bradarex.mobile.applock") // the lock's clock follows the test clock
public class FingerprintUnlockTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so the served files
     * never carry over between runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;

    @After
    public void tearDown() {
        // The server stays null when folder creation or start throws, so tearDown must not stop it
        // then.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void enabledFingerprintUnlocksTheLockScreen() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Projects").mkdir();
        // The Projects directory is what shows up as a row after sign-in, and the wait for
        // "Projects" below depends on it.
        server = new LocalApiServer(root, 0).start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // Shadow.extract returns the Robolectric shadow behind the system service, so hardware and
        // enrollment can be faked; the switch layout's visibility is asserted against these
        // settings.
        ShadowFingerprintManager sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        signIn(activity, server);
        View screen = activity.getWindow().getDecorView();
        assertTrue(waitFor(screen, "Projects"));
        AccountModel account = ViewModels.getAccountManager().getCurrentAccount().get();

        // side bar -> account settings -> fingerprint on -> "Use PIN" -> PIN entered twice
        ListView list = (ListView) screen.findViewById(R.id.accountList);
        // Scrolling to the last row lets the list lay out the "Account settings" row so that find
        // can reach it.
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
        waitFor(list, "Account settings");
        clickRow(find(list, "Account settings"));
        View settings = fragment(activity, AccountSettingsFragment.class).getView();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.enableFingerprintAuthSwitchLayout).getVisibility());
        settings.findViewById(R.id.enableFingerprintAuthSwitchLayout).performClick();
        // The switch click shows the choice dialog, which is the most recently shown AlertDialog
        // here.
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        choose.findViewById(R.id.usePinButton).performClick();
        ShadowLooper.idleMainLooper();
        SetPinFragment setPin = fragment(activity, SetPinFragment.class);
        // The index cycles through the four keys twice with i % 4, so i = 0..3 enters 1,2,3,4 and
        // i = 4..7 repeats it as the confirmation; for example, i = 5 gives 5 % 4 = 1, which is
        // pin2.
        for (int i = 0; i < 8; i++) {
            setPin.getView().findViewById(new int[] {R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4}[i % 4]).performClick();
        }
        ShadowLooper.idleMainLooper();
        assertEquals(AccountModel.AuthType.FINGERPRINT_PIN, account.observeAuthType().get());
        assertTrue(((Switch) settings.findViewById(R.id.enableFingerprintAuthSwitch)).isChecked());

        // away past the lock timeout: the lock screen asks for the fingerprint
        main.pause().stop();
        // With a timeout of 300 s this advances 300 * 1000 + 1000 = 301000 ms, one second past the
        // limit, so the resume falls after the timeout.
        ShadowSystemClock.advanceBy(Duration.ofMillis(account.observeRoles().get().timeoutSeconds * 1000L + 1000));
        main.restart().resume();
        ShadowLooper.idleMainLooper();
        // Robolectric records started activities instead of launching them; a null here would mean
        // the resume asked for no lock.
        ShadowActivity.IntentForResult lockRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(lockRequest);
        assertEquals(AppLockActivity.class.getName(), lockRequest.intent.getComponent().getClassName());
        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class, lockRequest.intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The PIN screen is present underneath as the backup, while the fingerprint prompt shows
        // on top of it.
        assertNotNull(fragment(lock, VerifyPinFragment.class));
        FingerprintAuthDialog prompt = fragment(lock, FingerprintAuthDialog.class);
        assertTrue(prompt.getDialog().isShowing());
        TextView status = prompt.getView().findViewById(R.id.fingerprint_status);

        // a recognised finger unlocks
        sensor.authenticationSucceeds();
        // Idling delivers the sensor's success callback, which updates the status text and
        // finishes the lock.
        ShadowLooper.idleMainLooper();
        assertEquals(lock.getString(R.string.strFingerprintRecognized), status.getText().toString());
        assertTrue(lock.isFinishing());
        assertEquals(17, shadowOf(lock).getResultCode());
        // The two activities were built separately, so the lock's result code reaches main only
        // through this call.
        shadowOf(activity).receiveResult(lockRequest.intent, shadowOf(lock).getResultCode(), null);
        main.pause().resume();
        ShadowLooper.idleMainLooper();
        // no unlock asked again (the unlocked resume may open the old app's move prompt, MigrationTest)
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // Another activity, or none, may be started here; only a second AppLockActivity fails the
        // check.
        assertTrue(next == null || !AppLockActivity.class.getName().equals(next.intent.getComponent().getClassName()));
    }
}
