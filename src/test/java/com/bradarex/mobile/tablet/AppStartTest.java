package com.bradarex.mobile.tablet;

import static com.bradarex.mobile.testing.AppDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.bradarex.mobile.tablet.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the manifest's Application comes up, and the launcher screen shows the file browser with the
 * side bar for a device that has no account yet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsToTheBrowserWithNoAccount() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SFApplication);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(app.getString(R.string.app_name), activity.getTitle().toString());
        View root = activity.getWindow().getDecorView();
        assertTrue(shows(root, app.getString(R.string.strnoaccount)));
        assertTrue(shows(root, app.getString(R.string.strhelpandfeedback)));
    }
}
