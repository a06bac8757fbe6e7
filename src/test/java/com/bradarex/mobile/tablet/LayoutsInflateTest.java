/*
 * Reads layout-ids.txt from the test classpath into a map from layout name to "id:Type" entries.
 * It inflates each layout file in the source tree into a throwaway parent and checks that each
 * listed id finds a view of the listed class. Problems are collected rather than thrown, so one
 * run reports every broken layout at once.
 */
package com.bradarex.mobile.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every layout of src/main/res/layout inflates in the app's AppCompat theme, and holds each view id the code looks up
 * in it (layout-ids.txt), of the class the code casts it to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutsInflateTest {

    @Test
    public void layoutsInflateWithTheViewsTheCodeFinds() throws Exception {
        Map<String, List<String>> lookups = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("layout-ids.txt"), "UTF-8"))) {
            // Lines starting with # are skipped. Other lines hold a layout name followed by
            // space-separated id:Type pairs, and a later line for the same layout replaces an
            // earlier one.
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#")) {
                    String[] words = line.trim().split(" ");
                    lookups.put(words[0], Arrays.asList(words).subList(1, words.length));
                }
            }
        }
        // A plain AppCompatActivity supplies the AppCompat-themed context and inflater.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> failures = new ArrayList<>();
        int layouts = 0;
        int pairs = 0;
        // list() returns null when the directory is absent from the working directory, and the
        // loop then throws.
        for (String file : new File("src/main/res/layout").list()) {
            String layout = file.replace(".xml", "");
            if (Arrays.stream(com.valroro.o2.api.R.layout.class.getFields()).anyMatch(f -> f.getName().equals(layout))) {
                continue; // the office engine's own layouts (com.valroro.o2.api.R), not the app's
            }
            FrameLayout parent = new FrameLayout(activity);
            try {
                // The layout's resource id is looked up reflectively by file name in the app's
                // R.layout. A missing field or an inflate Error is recorded like any other
                // failure, so one bad layout does not stop the loop.
                activity.getLayoutInflater().inflate(R.layout.class.getField(layout).getInt(null), parent, true);
                layouts++;
            } catch (Exception | Error e) {
                failures.add(layout + ": " + e);
                continue;
            }
            for (String pair : lookups.getOrDefault(layout, List.of())) {
                // Splitting on the last colon keeps a framework prefix in the id:
                // "android:list:ListView" gives id "android:list" and type "ListView".
                String id = pair.substring(0, pair.lastIndexOf(':'));
                String type = pair.substring(pair.lastIndexOf(':') + 1);
                // Type names without a dot are taken from android.widget.
                Class<?> cls = Class.forName(type.contains(".") ? type : "android.widget." + type);
                // For android: ids, substring(8) drops the eight-character prefix and the id comes
                // from the framework's R.id.
                View view = parent.findViewById(id.startsWith("android:")
                        ? android.R.id.class.getField(id.substring(8)).getInt(null) : R.id.class.getField(id).getInt(null));
                // isInstance is false for null, so a missing view and a view of the wrong class
                // both end up in failures.
                if (!cls.isInstance(view)) {
                    failures.add(layout + "/" + id + ": " + (view == null ? "missing" : view.getClass().getName())
                            + ", code casts to " + type);
                }
                pairs++;
            }
        }
        assertEquals(String.join("\n", failures), 0, failures.size());
        // Guards against a vacuous pass: at least as many layouts inflated as the file lists, and
        // at least one pair checked.
        assertTrue(layouts >= lookups.size() && pairs > 0);
    }
}
