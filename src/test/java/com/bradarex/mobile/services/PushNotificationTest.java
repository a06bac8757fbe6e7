package com.bradarex.mobile.services;

import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.bradarex.mobile.tablet.activities.SFNotificationhandleActivity;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.action.NavigateToParentAction;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.google.firebase.messaging.RemoteMessage;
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
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Push: a message that a file was uploaded to the signed-in user's request share, delivered to the messaging
 * service, becomes a notification naming the file and its folder (looked up on the server); tapping it opens the
 * notification handler, which sends the main screen to the file's folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushNotificationTest {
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
    public void uploadToARequestOpensItsFolder() throws Exception {
        File root = folder.newFolder("files");
        // another folder, the first by name, is the one the main screen opens by itself
        new File(root, "Archive").mkdir();
        new File(root, "Archive/old.txt").createNewFile();
        new File(root, "Projects").mkdir();
        Files.write(new File(root, "Projects/brief.txt").toPath(), "hello".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        signIn(main.get(), server);
        waitFor(() -> ViewModels.getAccountManager().getCurrentAccount().getValue() != null
                && !ViewModels.getAccountManager().getCurrentAccount().isStale());
        main.pause().stop(); // the user leaves the app
        String userId = ServiceLocator2.getCurrentUserProvider().getUserId();

        // The push service's message: its data payload, the fields of a RequestedFileUploaded.
        Bundle data = new Bundle();
        data.putString("odata.type", "RequestedFileUploaded");
        data.putString("UserId", userId);
        data.putString("UploadedById", userId);
        data.putString("ShareId", "s1");
        data.putString("FileId", serverId("fi", "/Projects/brief.txt"));
        Robolectric.buildService(ShareFileMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.size() > 0);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Local U. uploaded brief.txt to Projects",
                notification.extras.getString(NotificationCompat.EXTRA_TEXT));

        // The user taps it.
        notification.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SFNotificationhandleActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("RequestedFileUploaded", tap.getStringExtra("NotificationType"));
        assertEquals(userId, tap.getStringExtra("AccountId"));
        assertTrue(tap.getStringExtra("ParentFolderUri").endsWith("/Items(" + serverId("fo", "/Projects") + ")"));

        SFNotificationhandleActivity handler = Robolectric.buildActivity(SFNotificationhandleActivity.class, tap).setup().get();
        Intent opened = shadowOf(handler).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(ViewModels.getAccountManager().getPendingAction().getValue() instanceof NavigateToParentAction);
        assertEquals(0, notifications.size());
        assertTrue(handler.isFinishing());

        // The main screen (single task) comes back with the intent and shows the file's folder.
        main.newIntent(opened).restart().resume();
        assertTrue(waitFor(main.get().getWindow().getDecorView(), "brief.txt"));
    }

    /** The local server's id of a file ("fi") or folder ("fo") at the path. */
    private static String serverId(String kind, String path) throws Exception {
        return kind + Base64.getUrlEncoder().withoutPadding().encodeToString(path.getBytes("UTF-8"));
    }
}
