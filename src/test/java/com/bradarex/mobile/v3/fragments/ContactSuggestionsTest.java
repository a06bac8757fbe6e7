package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.dialog;
import static com.bradarex.mobile.testing.AppDriver.fetchItem;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.item.ItemViewModel;
import com.google.gson.JsonObject;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Contact suggestions: typing a few letters of a name or address into the recipients field of the share-by-e-mail
 * screen, or into the e-mail field of "add user", drops down the account's contacts the server finds for them (and no
 * others); the contact the user picks becomes the recipient of the share, or the person added to the folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactSuggestionsTest {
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
    public void thePickedSuggestionBecomesTheRecipient() throws Exception {
        File root = folder.newFolder("files");
        Files.write(new File(root, "report.txt").toPath(), "hello".getBytes("UTF-8"));
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).start()
                .addContact("fran@example.com", "Fran", "Friend")
                .addContact("sam@example.com", "Sam", "Smith")
                .addContact("alice@example.com", "Alice", "Frazer");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        assertTrue(waitFor(activity.getWindow().getDecorView(), "user@localhost"));

        // Sharing report.txt by e-mail.
        ItemViewModel file = fetchItem(server, "/report.txt");
        file.share();
        ShadowLooper.idleMainLooper();
        dialog(activity).getView().findViewById(R.id.shareWithSFEmail).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog(activity) instanceof ShareFragment);
        View share = dialog(activity).getView();
        pick(share.findViewById(R.id.SendFile_emailBox), "alice@example.com");
        ((EditText) share.findViewById(R.id.SendGeneric_subjectBox)).setText("The report");
        share.findViewById(R.id.SendGeneric_SubmitButton).performClick();
        assertTrue(waitFor(() -> !server.getShares().isEmpty()));
        assertEquals("alice@example.com", server.getShares().get(0).get("Emails").getAsString());

        // Adding a user to Projects (what the toolbar's details action does for a folder): the picked contact is the
        // person added, with the name the account knows, which the user need not type.
        ItemViewModel projects = fetchItem(server, "/Projects");
        ViewModels.getAccountManager().setValue(projects);
        ShadowLooper.idleMainLooper();
        View addUser = dialog(activity).getView().findViewById(R.id.Details_buttonAddUser);
        assertTrue(waitFor(() -> addUser.getVisibility() == View.VISIBLE && addUser.isEnabled()));
        addUser.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog(activity) instanceof AddUserDialogFragment);
        View form = dialog(activity).getView();
        pick(form.findViewById(R.id.AddUser_emailBox), "fran@example.com");
        EditText lastName = form.findViewById(R.id.AddUser_lastNameBox);
        assertTrue(waitFor(() -> "Friend".contentEquals(lastName.getText())));
        form.findViewById(R.id.AddUser_SubmitButton).performClick();
        String id = projects.getItemInfo().getItemId();
        assertTrue(waitFor(() -> server.getAccessControls(id).size() > 1));
        JsonObject added = server.getAccessControls(id).get(1);
        assertEquals("fran@example.com", added.getAsJsonObject("Principal").get("Email").getAsString());
    }

    /**
     * Types "Fra" into the field; the drop-down lists the contacts with it in their address or name (Fran Friend and
     * Alice Frazer, not Sam Smith), and the user taps the one with the address.
     */
    private void pick(AutoCompleteTextView box, String address) throws Exception {
        // The dialog's window takes the focus, as a device's window manager gives it to a shown dialog.
        Object window = ReflectionHelpers.callInstanceMethod(box.getRootView(), "getViewRootImpl");
        ReflectionHelpers.callInstanceMethod(window, "windowFocusChanged", ClassParameter.from(boolean.class, true));
        ShadowLooper.idleMainLooper();

        box.requestFocus();
        box.append("Fra");
        assertTrue(waitFor(box::isPopupShowing));
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.contactEmail)).getText().toString());
        }
        assertEquals(2, shown.size());
        assertTrue(shown.contains("fran@example.com"));
        assertTrue(shown.contains("alice@example.com"));

        list.performItemClick(null, shown.indexOf(address), 0);
        ShadowLooper.idleMainLooper();
    }
}
