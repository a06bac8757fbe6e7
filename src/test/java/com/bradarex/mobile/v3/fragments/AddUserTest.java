package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.dialog;
import static com.bradarex.mobile.testing.AppDriver.fetchItem;
import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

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

import java.io.File;
import java.util.List;

/**
 * Add users: the details of a folder (the toolbar's details action) offer "add user"; the user types a person's
 * e-mail and name, ticks "can upload" and submits, and the server then holds that person's access to the folder. An
 * address that is not one shows its message and sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddUserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;
    private MainActivity activity;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void addsAPersonWhoCanUploadToTheFolder() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        View decor = activity.getWindow().getDecorView();
        waitFor(() -> shows(decor, "user@localhost"));

        ItemViewModel projects = fetchItem(server, "/Projects");
        // What the toolbar's details action does for a folder.
        ViewModels.getAccountManager().setValue(projects);
        ShadowLooper.idleMainLooper();
        assertTrue(dialog(activity) instanceof FolderDetailsDialogFragment);
        View details = dialog(activity).getView();
        View addUser = details.findViewById(R.id.Details_buttonAddUser);
        waitFor(() -> addUser.getVisibility() == View.VISIBLE && addUser.isEnabled());
        // The user has begun a description, not yet saved, when adding the person.
        details.findViewById(R.id.editDetailsTextView).performClick();
        EditText description = (EditText) details.findViewById(R.id.Details_detailsText);
        description.setText("Plans for next year");
        addUser.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog(activity) instanceof AddUserDialogFragment);
        AddUserDialogFragment addUserDialog = (AddUserDialogFragment) dialog(activity);
        View form = dialog(activity).getView();

        EditText emailBox = (EditText) form.findViewById(R.id.AddUser_emailBox);
        emailBox.requestFocus();
        String id = projects.getItemInfo().getItemId();

        // A mistyped address does not become the person: the e-mail field shows its message and nothing is sent.
        emailBox.append("friend-at-example");
        ((EditText) form.findViewById(R.id.AddUser_firstNameBox)).setText("Fran");
        ((EditText) form.findViewById(R.id.AddUser_lastNameBox)).setText("Friend");
        form.findViewById(R.id.AddUser_SubmitButton).performClick();
        ShadowLooper.idleMainLooper();
        TextInputLayout emailLayout = form.findViewById(R.id.AddUser_emailBox_TextInputLayout);
        assertEquals(activity.getString(R.string.strInvalidEmailAddr), String.valueOf(emailLayout.getError()));
        assertEquals(1, server.getAccessControls(id).size());

        // The user taps the field again (submitting took its focus) and types the right address.
        emailBox.setText("");
        emailBox.requestFocus();
        emailBox.append("friend@example.com");
        emailBox.append(",");
        ((EditText) form.findViewById(R.id.AddUser_firstNameBox)).setText("Fran");
        ((EditText) form.findViewById(R.id.AddUser_lastNameBox)).setText("Friend");
        CheckBox upload = (CheckBox) form.findViewById(R.id.AddUser_uploadCheckbox);
        if (!upload.isChecked()) {
            upload.performClick();
        }
        form.findViewById(R.id.AddUser_SubmitButton).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> server.getAccessControls(id).size() > 1);
        List<JsonObject> controls = server.getAccessControls(id);
        assertEquals(2, controls.size());
        JsonObject added = controls.get(1);
        assertEquals("friend@example.com", added.getAsJsonObject("Principal").get("Email").getAsString());
        assertTrue(added.get("CanUpload").getAsBoolean());
        // The person is the user the server created for the address, named by its id.
        assertTrue(added.getAsJsonObject("Principal").has("Id")
                && !added.getAsJsonObject("Principal").get("Id").isJsonNull());
        // Back in the folder's details, the description typed before is still there to save.
        assertTrue(waitFor(() -> !addUserDialog.isAdded()));
        assertEquals("Plans for next year", description.getText().toString());
    }
}
