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

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Attach for another app: an app starts the picker with no data; on a signed-in device the user opens a folder,
 * selects a file and taps Attach. The picker returns the caller's intent with the file's name and a share link whose
 * download gives the server file's bytes.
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
        server = new LocalApiServer(home, 0).start();
        // Signed in as SignInTest does, the user leaves the main screen for the app that asks for a file.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        signIn(main.get(), server);
        assertTrue(waitFor(() -> !ViewModels.getAccountManager().getCurrentAccount().isEmpty()));
        main.pause().stop();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Another app asks for a file to attach: its intent carries no data. The picker lists the account's folders.
        Intent attach = new Intent("com.bradarex.mobile.ATTACH").putExtra("caller", "mail");
        DataPickerActivity picker = Robolectric.buildActivity(DataPickerActivity.class, attach).setup().get();
        View list = waitForFragment(picker, AttachFolderFragment.class).getView();
        assertTrue(waitFor(list, "Projects"));
        click(find(list, "Projects"));
        assertTrue(waitFor(list, "plan.txt"));
        click(find(list, "plan.txt"));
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
        assertEquals("plan.txt", names.get(0));
        assertNotNull(links);
        try (InputStream in = new URL(links.get(0)).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
