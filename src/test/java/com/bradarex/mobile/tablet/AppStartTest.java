package com.bradarex.mobile.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
