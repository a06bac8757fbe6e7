/*
 * Sets up one file in a Projects folder on a local API server, marks the app as a release build
 * through its package metadata, signs in and opens that folder, then records the favourite action
 * eleven times for the current account. It waits for the main activity to show an
 * NpsSurveyFragment under the "DIALOG" tag and checks the URL and extra headers its web view last
 * loaded. The server is stopped after each run.
 */
package com.bradarex.mobile.tablet.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.bradarex.common.ShareFileUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.testing.AppDriver;
import com.bradarex.mvvm.ViewModels;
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

import java.io.File;
import java.nio.file.Files;

/**
 * NPS survey: in a release build, once a signed-in user has done enough tracked actions (here favourites, recorded as
 * the favourite action records them) the main screen opens the survey dialog, whose web view loads the survey form.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NpsSurveyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;

    @After
    public void tearDown() {
        // The server stays null if the test fails before starting it, so the check avoids stopping
        // nothing.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void enoughActionsOpenTheSurveyPage() throws Exception {
        File root = new File(folder.newFolder("files"), "Projects");
        root.mkdir();
        Files.write(new File(root, "a.txt").toPath(), "a".getBytes("UTF-8"));
        // The server's root is the parent "files" folder, so Projects is listed at the home level
        // where openFolder looks for it.
        server = new LocalApiServer(root.getParentFile(), 0).start();
        // A release build: builds with logging on leave the survey out.
        Application app = RuntimeEnvironment.getApplication();
        // The flag is written into the package info Robolectric serves for the app before the
        // activity is built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("com.bradarex.mobile.tablet.SFApplication.isRelease", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.signIn(activity, server);
        AppDriver.openFolder(activity, "Projects");
        assertTrue(AppDriver.waitFor(activity.findViewById(R.id.Folder_listview), "a.txt"));

        // Records are keyed by the signed-in account's getId3 value, so they count toward that
        // account.
        String accountId = ViewModels.getAccountManager().getCurrentAccount().get().getId3();
        // Eleven identical records; the test expects this count to be enough to trigger the
        // survey.
        for (int i = 0; i < 11; i++) {
            ShareFileUtils.storePreference(accountId, "ui_favorite");
        }
        // instanceof is false for a null lookup, so an absent dialog just keeps waitFor polling.
        assertTrue(AppDriver.waitFor(
                () -> activity.getFragmentManager().findFragmentByTag("DIALOG") instanceof NpsSurveyFragment));
        NpsSurveyFragment survey = (NpsSurveyFragment) activity.getFragmentManager().findFragmentByTag("DIALOG");
        WebView page = survey.getView().findViewById(R.id.nps_survey_web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        assertNotNull(url);
        // The URL is passed as the failure message so a mismatch shows what was loaded.
        assertTrue(url, url.startsWith("https://") && url.contains("/jfe/form/"));
        // Exactly one extra header may be sent, and it must be Accept-Language.
        assertEquals(1, shadowOf(page).getLastAdditionalHttpHeaders().size());
        assertTrue(shadowOf(page).getLastAdditionalHttpHeaders().containsKey("Accept-Language"));
    }
}
