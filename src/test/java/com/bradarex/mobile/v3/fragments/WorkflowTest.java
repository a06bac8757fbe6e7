/*
 * Checks the workflow path end to end, from a file's share action to the server and back to a
 * list. The test seeds the server folder with a file, signs in, and calls share() on that file's
 * item model. It then walks the dialog chain: the share dialog, the workflow form, the type
 * screen, and back to the form. After each click that swaps dialogs, the main looper is idled so
 * the fragment change runs before dialog(activity) is read again. The form is then started, and
 * the workflow the server recorded is checked field by field. Finally the side bar's Workflows
 * screen must list the file.
 */
package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.clickRow;
import static com.bradarex.mobile.testing.AppDriver.dialog;
import static com.bradarex.mobile.testing.AppDriver.fetchItem;
import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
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
import java.nio.file.Files;
import java.util.List;

/**
 * Workflows: the share action of a file offers "share with workflows"; the workflow screen takes the feedback type
 * from its type screen and an approver's address, starts the workflow on the server, and the side bar's Workflows
 * screen then lists it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkflowTest {
    /**
     * A temporary folder serves as the server's root for the run.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The server is stopped in tearDown when it exists, so it does not outlive a failed run.
     */
    private LocalApiServer server;
    private MainActivity activity;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startsAFeedbackWorkflowThatTheWorkflowsScreenLists() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Docs").mkdir();
        Files.write(new File(root, "report.txt").toPath(), "hello".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        View decor = activity.getWindow().getDecorView();
        // The wait only lets sign-in finish, with the signed-in user's name on screen; its result
        // is not asserted.
        waitFor(() -> shows(decor, "user@localhost"));

        // fetchItem loads the item model for the path from the server, and share() on it opens the
        // share dialog once the looper is idled.
        ItemViewModel file = fetchItem(server, "/report.txt");
        file.share();
        ShadowLooper.idleMainLooper();
        dialog(activity).getView().findViewById(R.id.shareWithWorkflows).performClick();
        ShadowLooper.idleMainLooper();
        // The workflow option replaces the share dialog with the workflow form.
        assertTrue(dialog(activity) instanceof InitiateWorkflowDialogFragment);
        // The form's view is kept so it can still be filled after the type screen closes and
        // control returns to it.
        View form = dialog(activity).getView();

        // The type row opens the type screen; feedback is picked there and the form shows it.
        form.findViewById(R.id.initiatedWorkflowType).performClick();
        // Idling lets the type screen's fragment replace the form as the current dialog.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog(activity) instanceof WorkflowTypeDialogFragment);
        ((RadioButton) dialog(activity).getView().findViewById(R.id.collectFeedbackRadio)).setChecked(true);
        // The back button closes the type screen and returns to the form, which should then show
        // the chosen feedback type.
        dialog(activity).getView().findViewById(R.id.dialog_titlebar_back_button).performClick();
        ShadowLooper.idleMainLooper();

        View approvers = form.findViewById(R.id.approversEmailView);
        EditText emailBox = (EditText) approvers.findViewById(R.id.SendFile_emailBox);
        // The address is typed into the approvers' email box after it takes focus.
        emailBox.requestFocus();
        emailBox.append("friend@example.com");
        View add = approvers.findViewById(R.id.button_AddEmail);
        // The add button is clicked only when it is enabled and visible; otherwise the typed
        // address stays in the box when the workflow starts.
        if (add.isEnabled() && add.getVisibility() == View.VISIBLE) {
            add.performClick();
        }
        ((EditText) form.findViewById(R.id.initateWorkflowMessage)).setText("Please comment");
        form.findViewById(R.id.startWorkflowButton).performClick();
        // Starting the workflow is asynchronous, so the test waits for the server to record it,
        // and the assertions below then check that there is exactly one.
        waitFor(() -> !server.getWorkflows().isEmpty());
        List<JsonObject> workflows = server.getWorkflows();
        assertEquals(1, workflows.size());
        JsonObject sent = workflows.get(0);
        // The recorded workflow must carry the feedback type, the file's name, the message and the
        // approver's address.
        assertEquals("Feedback", sent.get("WorkflowType").getAsString());
        assertEquals("report.txt", sent.get("FileName").getAsString());
        assertEquals("Please comment", sent.get("Message").getAsString());
        assertEquals("friend@example.com", sent.getAsJsonArray("Participants").get(0).getAsJsonObject()
                .getAsJsonObject("Contact").get("Email").getAsString());

        // The side bar's Workflows entry shows the workflows the user started.
        View workflowsEntry = find(decor, activity.getString(R.string.strShareWithWorkflows));
        assertNotNull(workflowsEntry);
        clickRow(workflowsEntry);
        // The list view may not exist yet, so the wait checks for it before searching it; the
        // assertion that follows makes the outcome binding.
        waitFor(() -> activity.findViewById(R.id.workflows_listview) != null
                && shows(activity.findViewById(R.id.workflows_listview), "report.txt"));
        assertTrue(shows(activity.findViewById(R.id.workflows_listview), "report.txt"));
    }
}
