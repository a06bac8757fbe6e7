package com.bradarex.mobile.v3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * A server file edited as in EditServerFileTest, but the prompt's Discard drops the edit: nothing is sent back. (The
 * app's sign-in and lock state last for the process, so this is a class of its own.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditServerFileDiscardTest {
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
    public void discardedEditUploadsNothing() throws Exception {
        File plan = EditServerFileTest.serverFile(folder);
        server = new LocalApiServer(folder.getRoot(), 0).start();
        EditServerFileTest.edit(server, R.id.discardButton);
        assertTrue(QueueManager.getQueuedItems().isEmpty());
        assertEquals("plan", new String(EditServerFileTest.read(plan), StandardCharsets.UTF_8));
        // The discarded edit's clean-up leaves the app no longer busy.
        assertFalse(ViewModels.getAccountManager().busy().get());
    }
}
