package com.bradarex.mobile.editing;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Edit a file another app hands over without storage permissions: the editor starts the permission check, which
 * asks for them; the screen turns while the prompt is open, and the user's answer then closes the check.
 */
@RunWith(RobolectricTestRunner.class)
public class EditDeviceFilePermissionsTest {

    @Test
    public void theAnswerAfterTheScreenTurnsClosesTheCheck() {
        ActivityController<RuntimePermissionsCheckActivity> check =
                Robolectric.buildActivity(RuntimePermissionsCheckActivity.class).setup();
        check.recreate();
        check.get().onRequestPermissionsResult(2,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(check.get().isFinishing());
    }
}
