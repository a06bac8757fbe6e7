package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.dialog;
import static com.bradarex.mobile.testing.AppDriver.fetchItem;
import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.bradarex.core.event.TimedState;
import com.bradarex.core.util.ValueHolder;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.testing.AppDriver;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ReadPolicy;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.google.gson.JsonObject;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Share a file by e-mail: the signed-in user shares a file fetched from the server, picks "send by e-mail" in the
 * share options, types a recipient's address, a subject and a note and sends; the server then holds a share of
 * the file for that recipient, with the subject as its Subject and the note as its Body. An address that is not one
 * shows its message and sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        File root = folder.newFolder("files");
        Files.write(new File(root, "report.txt").toPath(), "hello".getBytes("UTF-8"));
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).start();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.signIn(activity, server);
        assertTrue(waitFor(activity.getWindow().getDecorView(), "user@localhost"));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void sendsTheFileToTheTypedRecipient() throws Exception {
        // A mistyped address does not become a recipient (its add button stays off): the screen says so and sends
        // nothing.
        View share = openShareScreen("friend-at-example");
        assertFalse(share.findViewById(R.id.button_AddEmail).isEnabled());
        ((EditText) share.findViewById(R.id.SendGeneric_subjectBox)).setText("The report");
        share.findViewById(R.id.SendGeneric_SubmitButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(share.getRootView(), activity.getString(R.string.strNoValidRecepients)));
        assertTrue(server.getShares().isEmpty());
        share.findViewById(R.id.dialog_titlebar_close_button).performClick();
        ShadowLooper.idleMainLooper();

        share = openShareScreen("friend@example.com");
        ((EditText) share.findViewById(R.id.SendGeneric_subjectBox)).setText("Kiwi numbers");
        ((EditText) share.findViewById(R.id.SendGeneric_noteBox)).setText("Crates counted on Monday");
        share.findViewById(R.id.SendGeneric_SubmitButton).performClick();
        waitFor(() -> !server.getShares().isEmpty());
        List<JsonObject> shares = server.getShares();
        assertEquals(1, shares.size());
        JsonObject sent = shares.get(0);
        assertEquals("friend@example.com", sent.get("Emails").getAsString());
        assertEquals("Kiwi numbers", sent.get("Subject").getAsString());
        assertEquals("Crates counted on Monday", sent.get("Body").getAsString());
        assertEquals("report.txt", sent.getAsJsonArray("Items").get(0).getAsJsonObject().get("FileName").getAsString());

        // A second tap on send before the first send has come back sends the share once.
        share = openShareScreen("friend@example.com");
        ((EditText) share.findViewById(R.id.SendGeneric_subjectBox)).setText("Kiwi totals");
        View send = share.findViewById(R.id.SendGeneric_SubmitButton);
        send.performClick();
        send.performClick();
        assertTrue(waitFor(() -> server.getShares().size() > 1 && !(dialog(activity) instanceof ShareFragment)));
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(2, server.getShares().size());

        // Offline, "copy link" leaves what the user had on the clipboard and reports that it failed.
        List<ItemViewModel> report = Collections.singletonList(fetchItem(server, "/report.txt"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "my note"));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ServiceLocator2.getConnectionState().shouldRead(ReadPolicy.ReadSource.READ_FROM_DEVICE_NETWORK);
        assertFalse(ServiceLocator2.getSharingService().share(null, report, new ValueHolder<TimedState>()));
        assertEquals("my note", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    /** Shares report.txt as fetched from the server, picks e-mail in the share options and types the address. */
    private View openShareScreen(String address) throws Exception {
        ItemViewModel file = fetchItem(server, "/report.txt");

        file.share();
        ShadowLooper.idleMainLooper();
        View options = dialog(activity).getView();
        options.findViewById(R.id.shareWithSFEmail).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment shareDialog = dialog(activity);
        assertTrue(shareDialog instanceof ShareFragment);
        View share = shareDialog.getView();

        EditText emailBox = (EditText) share.findViewById(R.id.SendFile_emailBox);
        emailBox.requestFocus();
        emailBox.append(address);
        View add = share.findViewById(R.id.button_AddEmail);
        if (add.isEnabled() && add.getVisibility() == View.VISIBLE) {
            add.performClick();
        }
        ShadowLooper.idleMainLooper();
        return share;
    }
}
