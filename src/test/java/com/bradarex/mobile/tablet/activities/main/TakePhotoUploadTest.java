package com.bradarex.mobile.tablet.activities.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.sync.TransferService;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFUploadToActivityInternal;
import com.bradarex.mobile.tablet.upload.UploadToFragment;
import com.bradarex.mobile.tablet.upload.UploadTreeViewFragment;
import com.bradarex.mobile.v3.fragments.UploadOtherFragment;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Take a photo and upload it: from the create menu's upload options the user takes a photo; the system camera app
 * writes the picture to the Uri the app passed; the upload screen sends it to the open folder, which the user picks,
 * and the transfer service puts it on the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePhotoUploadTest {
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
    public void uploadsATakenPhotoToTheOpenFolder() throws Exception {
        File home = folder.newFolder("files");
        new File(home, "Projects").mkdir();
        server = new LocalApiServer(home, 0).start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The device has a camera app.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, camera);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        signIn(activity);
        FolderView browse = ViewModels.getViewModel(BrowseViewModel.class);
        waitUntil(() -> !browse.currentItem().isEmpty());

        // The create menu's upload options, which the app shows for the view model's createFromPicker: Photo opens
        // the camera app.
        ViewModels.getFileCache().createFromPicker();
        ShadowLooper.idleMainLooper();
        Fragment options = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof UploadOtherFragment) {
                options = f;
            }
        }
        assertNotNull(options);
        options.getView().findViewById(R.id.btnPhoto).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());

        // The camera writes the picture where the app asked and returns.
        byte[] bytes = "a photo's bytes".getBytes("UTF-8");
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(bytes);
        }
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SFUploadToActivityInternal.class.getName(), send.getComponent().getClassName());
        main.pause().stop();
        SFUploadToActivityInternal upload = Robolectric.buildActivity(SFUploadToActivityInternal.class, send).setup().get();

        // The folder picker starts at the open folder; the user takes it.
        UploadToFragment dialog = waitForFragment(upload, UploadToFragment.class);
        dialog.getView().findViewById(R.id.UpLoadTo_Destination_Root).performClick();
        UploadTreeViewFragment tree = waitForFragment(upload, UploadTreeViewFragment.class);
        tree.getView().findViewById(R.id.UploadTreeView_SelectFolderButton).performClick();
        TextView destination = dialog.getView().findViewById(R.id.UploadTo_Destination_TextView);
        waitUntil(() -> "Projects".contentEquals(destination.getText()));
        dialog.getView().findViewById(R.id.UploadTo_UploadButton).performClick();
        waitUntil(upload::isFinishing);

        // The queue asked for the transfer service; it runs as the system would start it.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !TransferService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        Robolectric.buildService(TransferService.class, started).create().startCommand(0, 1);

        // The photo arrives in the folder under the camera file's name.
        File projects = new File(home, "Projects");
        waitUntil(() -> projects.listFiles().length == 1 && QueueManager.getQueuedItems().isEmpty());
        File arrived = projects.listFiles()[0];
        assertTrue(arrived.getName().endsWith(".jpg"));
        assertArrayEquals(bytes, Files.readAllBytes(arrived.toPath()));
    }

    /** Signs in as SignInTest does. */
    private void signIn(MainActivity activity) throws Exception {
        ViewModels.getAccountManager().refreshAccount();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        String server0 = OAuthConfig.buildOAuthBaseUrl("http://127.0.0.1:" + server.getPort());
        String finishUrl = server0 + "/oauthcomplete.aspx";
        Uri start = Uri.parse(login.intent.getStringExtra("startUrl"));
        HttpURLConnection post = (HttpURLConnection) new URL(server0 + start.getPath()).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("response_type=code&client_id=" + start.getQueryParameter("client_id") + "&redirect_uri="
                    + Uri.encode(finishUrl) + "&username=user%40localhost&password=secret").getBytes("UTF-8"));
        }
        assertEquals(302, post.getResponseCode());
        Intent result = new Intent().putExtra("url", post.getHeaderField("Location"));
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, result);
        waitUntil(() -> !ViewModels.getAccountManager().getCurrentAccount().isEmpty());
    }

    private static <T extends Fragment> T waitForFragment(Activity activity, Class<T> type) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        waitUntil(() -> {
            for (Fragment f : activity.getFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }
}
