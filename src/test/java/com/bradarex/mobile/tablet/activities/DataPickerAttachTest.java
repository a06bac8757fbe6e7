package com.bradarex.mobile.tablet.activities;

import static com.bradarex.mobile.testing.AppDriver.click;
import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static com.bradarex.mobile.testing.AppDriver.waitForFragment;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.v3.fragments.AttachFolderFragment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Attach for another app: another app starts the picker (declared for other apps) with no data; on a signed-in device
 * the user opens a folder, selects two files and taps Attach. The picker returns the caller's intent with the files'
 * names and one share link, whose page links each file; a file's link gives the server file's bytes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataPickerAttachTest {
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
    public void attachesALinkToAPickedFile() throws Exception {
        File home = folder.newFolder("files");
        File projects = new File(home, "Projects");
        projects.mkdir();
        byte[] bytes = "the plan".getBytes("UTF-8");
        Files.write(new File(projects, "plan.txt").toPath(), bytes);
        Files.write(new File(projects, "notes.txt").toPath(), "notes".getBytes("UTF-8"));
        server = new LocalApiServer(home, 0).start();
        // Signed in as SignInTest does, the user leaves the main screen for the app that asks for a file.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        signIn(main.get(), server);
        assertTrue(waitFor(() -> !ViewModels.getAccountManager().getCurrentAccount().isEmpty()));
        main.pause().stop();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Another app asks for a file to attach: its intent carries no data. The picker lists the account's top folder.
        Intent attach = new Intent("com.bradarex.mobile.ATTACH").putExtra("caller", "mail");
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), DataPickerActivity.class), 0).exported);
        DataPickerActivity picker = Robolectric.buildActivity(DataPickerActivity.class, attach).setup().get();
        View list = waitForFragment(picker, AttachFolderFragment.class).getView();
        assertTrue(waitFor(list, "files"));
        click(find(list, "files"));
        assertTrue(waitFor(list, "Projects"));
        click(find(list, "Projects"));
        assertTrue(waitFor(list, "plan.txt"));
        // A long press selects the first file; once the list has redrawn, a tap adds the second.
        View row = find(list, "plan.txt");
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(find(list, "notes.txt"));
        // Attach makes a share link of the selected file and hands it back to the caller.
        View action = picker.findViewById(R.id.actionButton);
        assertTrue(waitFor(action::isEnabled));
        action.performClick();
        assertTrue(waitFor(picker::isFinishing));

        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_FIRST_USER, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("mail", result.getStringExtra("caller"));
        ArrayList<String> names = result.getStringArrayListExtra("com.bradarex.mobile.shared.attach_display_names");
        ArrayList<String> links = result.getStringArrayListExtra("com.bradarex.mobile.shared.attach_links");
        assertTrue(names.get(0).contains("plan.txt") && names.get(0).contains("notes.txt"));
        assertNotNull(links);
        String page;
        try (InputStream in = new URL(links.get(0)).openStream()) {
            page = new String(in.readAllBytes(), "UTF-8");
        }
        java.util.regex.Matcher plan = java.util.regex.Pattern.compile("href=\"([^\"]*)\">plan.txt<").matcher(page);
        assertTrue(page, plan.find() && page.contains(">notes.txt<"));
        try (InputStream in = new URL(new URL(links.get(0)), plan.group(1)).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
