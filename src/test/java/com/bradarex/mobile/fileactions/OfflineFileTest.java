package com.bradarex.mobile.fileactions;

import static com.bradarex.mobile.testing.AppDriver.clickRow;
import static com.bradarex.mobile.testing.AppDriver.fetchItem;
import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.openFolder;
import static com.bradarex.mobile.testing.AppDriver.runTransferService;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static com.bradarex.mobile.testing.AppDriver.waitForFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;

import com.bradarex.common.ShareFileUtils;
import com.bradarex.mobile.crypto.CryptoKeyManager;
import com.bradarex.mobile.shared.DecryptInputStream;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.v3.fragments.OpenInDialogFragment;
import com.bradarex.mvvm.account.FileDetailMessage;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.services.ServiceLocator2;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Offline file: in a file's action menu the user picks "Make available offline"; the download the app queues runs
 * in the transfer service and the file's bytes are kept in local storage. The menu then offers "Remove from device",
 * which deletes the local copy, and the file's menu offers to make it available offline again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineFileTest {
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
    public void makesTheFileOfflineAndRemovesItFromTheDevice() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Projects").mkdir();
        Files.write(new File(root, "Projects/plan.txt").toPath(), "the plan".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        openFolder(activity, "Projects");
        assertTrue(waitFor(activity.getWindow().getDecorView(), "plan.txt"));

        FileViewContract file = fetchItem(server, "/Projects/plan.txt");
        chooseAction(activity, file, activity.getString(R.string.strMakeAvailableOffline));
        runTransferService(app);
        File[] local = new File[1];
        assertTrue(waitFor(() -> (local[0] = localCopy(file)) != null && local[0].length() > 0));
        // Kept encrypted with the account's key: the server's bytes.
        try (InputStream in = new DecryptInputStream(new FileInputStream(local[0]),
                CryptoKeyManager.getInstance().getCipher(false, file.getAccount().getId3()))) {
            byte[] text = new byte[64];
            assertEquals("the plan", new String(text, 0, in.read(text), "UTF-8"));
        }

        // The file's menu now offers to remove it from the device; that deletes the local copy, and the file is no
        // longer offline: its menu offers to make it available offline again.
        chooseAction(activity, fetchItem(server, "/Projects/plan.txt"), activity.getString(R.string.strRemoveFromDevice));
        assertTrue(waitFor(() -> !local[0].exists() && localCopy(file) == null));
        openActions(activity, fetchItem(server, "/Projects/plan.txt"), activity.getString(R.string.strMakeAvailableOffline));
    }

    /** Opens the file's actions dialog and its overflow menu, and picks the action. */
    private static void chooseAction(MainActivity activity, FileViewContract file, String action) throws Exception {
        clickRow(openActions(activity, file, action));
    }

    private static View openActions(MainActivity activity, FileViewContract file, String action) throws Exception {
        ServiceLocator2.getEventBus().post(new FileDetailMessage(file));
        waitForFragment(activity, OpenInDialogFragment.class).getView().findViewById(R.id.overflow_menu).performClick();
        View[] item = new View[1];
        waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && (item[0] = find(popup.getContentView(), action)) != null;
        });
        assertNotNull(action + " not offered", item[0]);
        return item[0];
    }

    /** The file's local copy as the app's store records it. */
    private static File localCopy(FileViewContract file) {
        String path = ServiceLocator2.getLocalStore().findLocalPath(file.getAccount().getId3(),
                ShareFileUtils.replaceIfContains(file.getUrl().toString(), file.getId(), file.getRootId()));
        return path == null || path.isEmpty() ? null : new File(path);
    }
}
