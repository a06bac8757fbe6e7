package com.bradarex.mobile.tablet.activities.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.sync.TransferService;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFUploadToActivity;
import com.bradarex.mobile.tablet.upload.UploadToFragment;
import com.bradarex.mobile.tablet.upload.UploadTreeViewFragment;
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
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Upload from the device: on the main screen the user taps the create button and Upload; the app opens the system
 * document picker, which hands back a document's content Uri; the upload screen sends it to the open folder, which
 * the user picks, and the transfer service puts it on the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadFromDeviceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;
    private static File document;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The device's documents, as the system picker's provider serves them. */
    public static class DeviceDocuments extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{document.getName(), document.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(document, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void uploadsAPickedDocumentToTheOpenFolder() throws Exception {
        File home = folder.newFolder("files");
        new File(home, "Projects").mkdir();
        server = new LocalApiServer(home, 0).start();
        byte[] bytes = "picked on the device".getBytes("UTF-8");
        document = new File(folder.newFolder("device"), "minutes.txt");
        Files.write(document.toPath(), bytes);
        Robolectric.setupContentProvider(DeviceDocuments.class, "com.android.externalstorage.documents");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        signIn(activity);
        // The main screen opens the account's first folder.
        FolderView browse = ViewModels.getViewModel(BrowseViewModel.class);
        waitUntil(() -> !browse.currentItem().isEmpty());

        // The create button's menu: Upload opens the system document picker.
        activity.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FabBottomSheet");
        View uploadItem = sheet.getDialog().findViewById(R.id.FABUpload);
        assertEquals(View.VISIBLE, uploadItem.getVisibility());
        uploadItem.performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());

        // The picker hands back the document; the app opens its upload screen for it.
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Aminutes.txt");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SFUploadToActivity.class.getName(), send.getComponent().getClassName());
        main.pause().stop();
        SFUploadToActivity upload = Robolectric.buildActivity(SFUploadToActivity.class, send).setup().get();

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

        File arrived = new File(home, "Projects/minutes.txt");
        waitUntil(() -> arrived.exists() && QueueManager.getQueuedItems().isEmpty());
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
