/*
 * Starts a local API server over a temporary folder, signs in, creates a file request on that
 * server over plain HTTP, and hands the messaging service a push payload naming the new share. The
 * test then follows the notification's PendingIntent into the notification handler and back into
 * the existing main activity. It drives the request dialog, answers the document picker with a
 * file of its own, and runs the upload screen and transfer service until the file appears under
 * the request's folder. The server field is shared by the test, tearDown and requestFiles;
 * requestFiles needs the server started and the sign-in's token.
 */
package com.bradarex.mobile.services;

import static com.bradarex.mobile.testing.AppDriver.dialog;
import static com.bradarex.mobile.testing.AppDriver.runTransferService;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static com.bradarex.mobile.testing.AppDriver.waitForFragment;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.TextView;

import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFNotificationhandleActivity;
import com.bradarex.mobile.tablet.activities.SFUploadToActivity;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.tablet.upload.UploadToFragment;
import com.bradarex.mobile.v3.fragments.RequestFileDialog;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Push about a file request: a message that a request share was sent to the signed-in user becomes a notification
 * naming its sender; tapping it opens the share, and the main screen shows the request dialog with the sender and an
 * upload button; the user picks a file on the device and uploads it, and it lands in the request's folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushRequestShareTest {
    /**
     * Serves as the server's file root and also holds the picked device file; JUnit deletes it
     * after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Null until the server starts, so tearDown can tell whether there is anything to stop.
     */
    private LocalApiServer server;

    @After
    public void tearDown() {
        // If setup failed before the server started, this guard keeps a NullPointerException from
        // hiding the real failure.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void tappingARequestUploadsIntoIt() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Inbox").mkdir();
        // Port 0 lets the server choose a free port, which requestFiles reads back through
        // getPort.
        server = new LocalApiServer(root, 0).start();
        Context app = RuntimeEnvironment.getApplication();
        // Granted before any screen starts, so code that checks this permission finds it held.
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        signIn(main.get(), server);
        // Blocks until an account is loaded and not stale; the boolean is not asserted, so a
        // timeout would only surface in later steps.
        waitFor(() -> ViewModels.getAccountManager().getCurrentAccount().getValue() != null
                && !ViewModels.getAccountManager().getCurrentAccount().isStale());
        String userId = ServiceLocator2.getCurrentUserProvider().getUserId();
        // The value from b() is sent as the bearer token; the path must match the Inbox folder
        // created above.
        String shareId = requestFiles(ServiceLocator2.getTokenStore().getToken(userId).b(), "/Inbox");
        // Pausing and stopping the main activity makes the tap's intent reach it through newIntent
        // later.
        main.pause().stop(); // the user leaves the app

        // The push service's message: its data payload, the fields of an ItemShared for a request.
        Bundle data = new Bundle();
        data.putString("odata.type", "ItemShared");
        // UserId must be the signed-in user and ShareId the share just created, so the service can
        // look the share up and name its sender.
        data.putString("UserId", userId);
        data.putString("ShareId", shareId);
        data.putString("ShareType", "Request");
        // Called directly on a created service, the way the messaging library calls it when a
        // message arrives.
        Robolectric.buildService(ShareFileMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // waitFor polls until a notification is posted; assertTrue fails the test if it times out.
        assertTrue(waitFor(() -> notifications.size() > 0));
        // The expected text comes from the app's own format string, so the check does not depend
        // on the resource's wording; "Local U." is the server user's display name.
        assertEquals(app.getString(R.string.strRequestFileNotificationMessage, "Local U."),
                notifications.getAllNotifications().get(0).extras.getString(NotificationCompat.EXTRA_TEXT));

        // The user taps it: the handler opens the share as a request and brings back the main screen.
        notifications.getAllNotifications().get(0).contentIntent.send();
        // Sending the PendingIntent records the started activity on the application's shadow, not
        // on any activity's.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(tap.getBooleanExtra("IsRequest", false));
        SFNotificationhandleActivity handler = Robolectric.buildActivity(SFNotificationhandleActivity.class, tap).setup().get();
        Intent opened = shadowOf(handler).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The new intent goes to the existing stopped activity, which is then started and resumed
        // instead of a fresh one being built.
        main.newIntent(opened).start().resume();
        MainActivity activity = main.get();
        assertTrue(waitFor(() -> {
            // Idling the main looper on each poll lets posted work such as fragment transactions
            // run, so the dialog can appear.
            ShadowLooper.idleMainLooper();
            return dialog(activity) instanceof RequestFileDialog;
        }));
        TextView sender = dialog(activity).getView().findViewById(R.id.senderEmailTextView);
        // The server's one user both sent the request and is signed in, so this address is that
        // user's.
        assertEquals("user@localhost", sender.getText().toString());

        // Upload: the system picker hands back a file, the upload screen sends it into the request.
        dialog(activity).getView().findViewById(R.id.uploadFilesButton).performClick();
        ShadowLooper.idleMainLooper();
        // The upload button launches the document picker for a result, which the test answers
        // itself.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        byte[] bytes = "for your request".getBytes("UTF-8");
        // The picked file sits outside the server root, so only an upload can put it into Inbox.
        File picked = new File(folder.newFolder("device"), "answer.txt");
        Files.write(picked.toPath(), bytes);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SFUploadToActivity.class.getName(), send.getComponent().getClassName());
        main.pause().stop();
        SFUploadToActivity upload = Robolectric.buildActivity(SFUploadToActivity.class, send).setup().get();
        // waitForFragment is needed because the upload fragment is attached after setup.
        waitForFragment(upload, UploadToFragment.class).getView().findViewById(R.id.UploadTo_UploadButton).performClick();
        // The upload button only queues the file; running the transfer service is what sends it.
        runTransferService((Application) app);

        File arrived = new File(root, "Inbox/answer.txt");
        // Waiting for an empty queue as well as the file keeps the byte check from reading a
        // partly written upload.
        assertTrue(waitFor(() -> arrived.exists() && QueueManager.getQueuedItems().isEmpty()));
        assertArrayEquals(bytes, Files.readAllBytes(arrived.toPath()));
    }

    /** A request for files into the folder at path, sent on the server by its one user (so the sender); its id. */
    private String requestFiles(String accessToken, String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
                + "/sf/v3/Shares/Request").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Authorization", "Bearer " + accessToken);
        conn.setRequestProperty("Content-Type", "application/json");
        JsonObject body = new JsonObject();
        // The folder id is "fo" plus unpadded URL-safe Base64 of the UTF-8 path: "/Inbox" becomes
        // "foL0luYm94".
        body.addProperty("FolderId", "fo" + Base64.getUrlEncoder().withoutPadding().encodeToString(path.getBytes("UTF-8")));
        // The body must be written before the response is read; getInputStream sends the request
        // and throws on an error status.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream()) {
            // The response's Id field is the new share's id, which the push payload names.
            return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject().get("Id").getAsString();
        }
    }
}
