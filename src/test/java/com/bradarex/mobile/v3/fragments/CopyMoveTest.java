package com.bradarex.mobile.v3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradarex.mobile.fileactions.FileActions;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.preview.FileItemPreview;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sort.ItemCollection;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
 * Move: after sign-in the move choice of a file's actions opens the copy/move folder picker on the account's home
 * folder; the user opens the destination folder there and confirms, and the file moves into it on the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CopyMoveTest {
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
    public void movesTheFileIntoThePickedFolder() throws Exception {
        File root = folder.newFolder("files");
        Files.write(new File(root, "report.txt").toPath(), "hello".getBytes("UTF-8"));
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity);

        // The file as the app's item service fetches it: a child of the account's home folder.
        AccountModel account = (AccountModel) ViewModels.getAccountManager().getCurrentAccount().reset();
        MutableValue<FolderItem> home = new MutableValue<>();
        ServiceLocator2.getFolderService().loadHomeFolder(account, new ResultCallback<FolderItem>() {
            @Override
            public void onSuccess(FolderItem folder) {
                home.set(folder);
            }
        });
        waitFor(() -> !home.isEmpty());
        // The main list shows the home folder, as when the user opens it there.
        BrowseViewModel browse = ViewModels.getViewModel(BrowseViewModel.class);
        browse.navigateTo(home.get());
        waitFor(() -> browse.currentItem().get() != null);
        MutableValue<ItemCollection> children = new MutableValue<>();
        ServiceLocator2.getItemLoader().loadChildren(home.get(), new ResultCallback<ItemCollection>() {
            @Override
            public void onSuccess(ItemCollection items) {
                children.set(items);
            }
        }, 0, false);
        waitFor(() -> !children.isEmpty());
        FileViewContract file = null;
        for (ItemViewModel item : children.get().getAll()) {
            if ("report.txt".equals(item.getDisplayName())) {
                file = (FileViewContract) item;
            }
        }
        assertNotNull(file);

        // The file's "move" action, as its action menu runs it, opens the folder picker.
        FileActions.create(activity, new FileItemPreview(file)).deselectItem();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("COPY_MOVE") != null);
        CopyMoveFragment picker = (CopyMoveFragment) activity.getFragmentManager().findFragmentByTag("COPY_MOVE");
        assertNotNull(picker);
        View dialog = picker.getView();

        // The user opens the folder in the picker's list (files are listed disabled) and confirms.
        RecyclerView list = dialog.findViewById(R.id.FolderListView);
        waitFor(() -> list.getChildCount() == 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.disableLayout).getVisibility() != View.VISIBLE) {
                list.getChildAt(i).findViewById(R.id.SFSwipeCell_contentLayout).performClick();
                break;
            }
        }
        waitFor(() -> "Projects".equals(picker.viewModel.currentItem().get().getDisplayName()));
        assertEquals("Projects", picker.viewModel.currentItem().get().getDisplayName());
        dialog.findViewById(R.id.selectButton).performClick();

        File moved = new File(root, "Projects/report.txt");
        waitFor(() -> moved.isFile());
        assertTrue(moved.isFile());
        assertFalse(new File(root, "report.txt").exists());
    }

    /** The sign-in of SignInTest: the server's sign-in page answers the login screen with a code. */
    private void signIn(MainActivity activity) throws Exception {
        ViewModels.getAccountManager().refreshAccount();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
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
        View decor = activity.getWindow().getDecorView();
        waitFor(() -> shows(decor, "user@localhost"));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
