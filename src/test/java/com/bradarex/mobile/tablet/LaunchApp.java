/*
 * Resolves the launcher activity from a MAIN/LAUNCHER intent limited to the app's own package and
 * builds it with that intent. It then walks the window's views for printed output and renders the
 * decor view into a bitmap. When the build has no launcher activity it returns early without
 * failing.
 */
package com.bradarex.mobile.tablet;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host, Robolectric (README: "Start the app"). Not a test of its own: surefire's default
 * pattern leaves it out, `-Dtest=LaunchApp` runs it. It creates the Application that the manifest names, starts the
 * launcher activity, prints the texts the first screen shows and saves a PNG of it to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // setPackage restricts resolution to activities of this app, so another installed launcher
        // cannot be picked.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        if (info == null) {
            System.out.println("No launcher activity is in the build yet.");
            return;
        }
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        System.out.println("Launcher: " + launcher.getName());
        // The intent names the resolved class explicitly, so the activity starts with the same
        // action and category a launcher would send.
        Activity activity = Robolectric.buildActivity(launcher, main.setClassName(app, launcher.getName())).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Title: " + activity.getTitle());
        print(root, 1);
        // Measure and layout must come before draw; without them the decor view has no size and
        // draws nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // target is not there.
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk that prints each visible TextView's non-empty text, indented two spaces per
     * level: depth 1 gives two spaces, depth 3 gives six. An invisible or gone view is skipped
     * along with all its children.
     */
    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A string of depth NUL characters, each replaced by two spaces, builds the indent.
            System.out.println(new String(new char[depth]).replace("\0", "  ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }
}
