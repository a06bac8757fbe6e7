package com.bradarex.mobile.dialogs;

import static com.bradarex.mobile.testing.AppDriver.clickRow;
import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.fragment;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradarex.mobile.activities.AppLockActivity;
import com.bradarex.mobile.activities.WebBrowserActivity;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.VersionActivity;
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
 * Settings and help: after sign-in the side bar's "Help and feedback" opens the about screen, whose licenses button
 * opens the in-app browser on the licenses page. The side bar's "Account settings" opens the account's settings; the
 * passcode row opens the passcode settings, where the user turns the lock on, picks "30 seconds" for "Require passcode
 * after" and sets a PIN. The account's stored record holds the new timeout, and the app locks after 31 s away (the
 * default, 30 minutes, would not).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.bradarex.mobile.applock") // the lock's clock follows the test clock
public class SettingsTest {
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
    public void helpOpensTheLicensesPageAndThePasscodeTimeoutSettingLocksTheApp() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        signIn(activity, server);
        View screen = activity.getWindow().getDecorView();
        assertTrue(waitFor(screen, "Projects"));
        AccountModel account = ViewModels.getAccountManager().getCurrentAccount().get();

        // help: side bar -> about screen -> licenses page in the in-app browser
        clickSideBarRow(screen, activity.getString(R.string.strhelpandfeedback));
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(VersionActivity.class.getName(), about.getComponent().getClassName());
        VersionActivity version = Robolectric.buildActivity(VersionActivity.class, about).setup().get();
        version.findViewById(R.id.licensesBtt).performClick();
        Intent page = shadowOf(version).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("file:///android_asset/licenses.html", page.getStringExtra("URL"));
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, page).setup().get();
        assertEquals(browser.getString(R.string.licensesTitle),
                ((TextView) browser.findViewById(R.id.dialog_titlebar_text)).getText().toString());
        assertEquals("file:///android_asset/licenses.html",
                shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
        // the app ships the pages its help screens and sign-in open from file:///android_asset/
        for (String asset : new String[]{"licenses.html", "sharefile-enterprise-eusa.htm", "webviewerrors/offline.html"}) {
            try (java.io.InputStream in = browser.getAssets().open(asset)) {
                assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<html>"));
            }
        }

        assertEquals(1800, account.observeRoles().get().timeoutSeconds); // before: 30 minutes
        // settings: side bar -> account settings -> passcode settings -> lock on, 30 seconds, PIN
        clickSideBarRow(screen, "Account settings");
        fragment(activity, AccountSettingsFragment.class).getView().findViewById(R.id.strPasscodeLockLayout).performClick();
        ShadowLooper.idleMainLooper();
        PasscodeSettingsDialog passcode = fragment(activity, PasscodeSettingsDialog.class);
        passcode.getView().findViewById(R.id.enablePasscodeSwitchLayout).performClick();
        passcode.getView().findViewById(R.id.requirePassCodeAfterTimeLayout).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment timeouts = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOG");
        ((RadioButton) find(timeouts.getDialog().getWindow().getDecorView(), "30 seconds")).setChecked(true);
        passcode.getView().findViewById(R.id.setPinButton).performClick();
        ShadowLooper.idleMainLooper();
        SetPinFragment setPin = fragment(activity, SetPinFragment.class);
        for (int i = 0; i < 8; i++) {
            setPin.getView().findViewById(new int[] {R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4}[i % 4]).performClick();
        }
        ShadowLooper.idleMainLooper();
        assertEquals(AccountModel.AuthType.PIN, account.observeAuthType().get());
        assertEquals(Integer.valueOf(30), DataManager.getSessionStore().getUser(account.getId3()).reqPasscodeAfter);

        // away for 31 s: the lock screen is asked for
        main.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        main.restart().resume();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult lock = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppLockActivity.class.getName(), lock.intent.getComponent().getClassName());
    }

    private static void clickSideBarRow(View screen, String text) throws InterruptedException {
        ListView list = (ListView) screen.findViewById(R.id.accountList);
        list.setSelection(list.getCount() - 1); // the side bar's last rows are below the fold
        ShadowLooper.idleMainLooper();
        waitFor(list, text);
        clickRow(find(list, text));
    }
}
