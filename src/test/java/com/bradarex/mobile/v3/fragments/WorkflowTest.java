package com.bradarex.mobile.v3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.google.gson.JsonObject;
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
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Workflows: the share action of a file offers "share with workflows"; the workflow screen takes the feedback type
 * from its type screen and an approver's address, starts the workflow on the server, and the side bar's Workflows
 * screen then lists it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkflowTest {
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
    public void startsAFeedbackWorkflowThatTheWorkflowsScreenLists() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Docs").mkdir();
        Files.write(new File(root, "report.txt").toPath(), "hello".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn();
        View decor = activity.getWindow().getDecorView();
        waitFor(() -> shows(decor, "user@localhost"));

        AccountModel account = ServiceLocator2.getAccountStore().findAccount(
                ServiceLocator2.getSelectedItemStore().getCurrentUserId());
        final ItemViewModel[] file = new ItemViewModel[1];
        ServiceLocator2.getShareService().getItem(account,
                URI.create("http://127.0.0.1:" + server.getPort() + "/sf/v3/Items/ByPath?path=%2Freport.txt"), null,
                new ResultCallback<ItemViewModel>() {
                    @Override
                    public void onSuccess(ItemViewModel result) {
                        file[0] = result;
                    }
                });
        waitFor(() -> file[0] != null);
        assertNotNull(file[0]);
        file[0].share();
        ShadowLooper.idleMainLooper();
        dialog().getView().findViewById(R.id.shareWithWorkflows).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog() instanceof InitiateWorkflowDialogFragment);
        View form = dialog().getView();

        // The type row opens the type screen; feedback is picked there and the form shows it.
        form.findViewById(R.id.initiatedWorkflowType).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog() instanceof WorkflowTypeDialogFragment);
        ((RadioButton) dialog().getView().findViewById(R.id.collectFeedbackRadio)).setChecked(true);
        dialog().getView().findViewById(R.id.dialog_titlebar_back_button).performClick();
        ShadowLooper.idleMainLooper();

        View approvers = form.findViewById(R.id.approversEmailView);
        EditText emailBox = (EditText) approvers.findViewById(R.id.SendFile_emailBox);
        emailBox.requestFocus();
        emailBox.append("friend@example.com");
        View add = approvers.findViewById(R.id.button_AddEmail);
        if (add.isEnabled() && add.getVisibility() == View.VISIBLE) {
            add.performClick();
        }
        ((EditText) form.findViewById(R.id.initateWorkflowMessage)).setText("Please comment");
        form.findViewById(R.id.startWorkflowButton).performClick();
        waitFor(() -> !server.getWorkflows().isEmpty());
        List<JsonObject> workflows = server.getWorkflows();
        assertEquals(1, workflows.size());
        JsonObject sent = workflows.get(0);
        assertEquals("Feedback", sent.get("WorkflowType").getAsString());
        assertEquals("report.txt", sent.get("FileName").getAsString());
        assertEquals("Please comment", sent.get("Message").getAsString());
        assertEquals("friend@example.com", sent.getAsJsonArray("Participants").get(0).getAsJsonObject()
                .getAsJsonObject("Contact").get("Email").getAsString());

        // The side bar's Workflows entry shows the workflows the user started.
        View workflowsEntry = find(decor, activity.getString(R.string.strShareWithWorkflows));
        assertNotNull(workflowsEntry);
        while (!(workflowsEntry.getParent() instanceof AdapterView)) {
            workflowsEntry = (View) workflowsEntry.getParent();
        }
        AdapterView<?> sideBar = (AdapterView<?>) workflowsEntry.getParent();
        sideBar.performItemClick(workflowsEntry, sideBar.getPositionForView(workflowsEntry), 0);
        waitFor(() -> activity.findViewById(R.id.workflows_listview) != null
                && shows(activity.findViewById(R.id.workflows_listview), "report.txt"));
        assertTrue(shows(activity.findViewById(R.id.workflows_listview), "report.txt"));
    }

    private DialogFragment dialog() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("DIALOG");
    }

    /** The sign-in of SignInTest: the server's sign-in page answers the login screen with a code. */
    private void signIn() throws Exception {
        ViewModels.getAccountManager().refreshAccount();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        String server0 = OAuthConfig.buildOAuthBaseUrl("http://127.0.0.1:" + server.getPort());
        Uri start = Uri.parse(login.intent.getStringExtra("startUrl"));
        HttpURLConnection post = (HttpURLConnection) new URL(server0 + start.getPath()).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("response_type=code&client_id=" + start.getQueryParameter("client_id") + "&redirect_uri="
                    + Uri.encode(server0 + "/oauthcomplete.aspx") + "&username=user%40localhost&password=secret")
                    .getBytes("UTF-8"));
        }
        assertEquals(302, post.getResponseCode());
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("url", post.getHeaderField("Location")));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
