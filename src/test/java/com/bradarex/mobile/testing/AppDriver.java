package com.bradarex.mobile.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.editing.docrenderer.DocRendererActivity;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.sync.TransferService;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.tablet.upload.UploadToFragment;
import com.bradarex.mobile.tablet.upload.UploadTreeViewFragment;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.documentrenderer.api.DocumentRenderer;
import com.pelvaro.sharefile.documentrenderer.o2.RendererO2Activity;
import com.pelvaro.sharefile.server.LocalApiServer;
import com.valroro.o2.api.O2Activity;
import com.valroro.o2.document.DataFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the app's job tests do the same way: sign in through the server's sign-in page, wait for the screen, find and
 * click a text, fetch an item as the app does, and run the transfer service the app starts; find the shown fragment or
 * dialog, open the create menu, click a list row and upload from the upload screen; open a file in the office editor.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** No account yet: the main screen starts the add-account flow, and the user signs in on the server's page. */
    public static void signIn(MainActivity activity, LocalApiServer server) throws Exception {
        signIn(activity, server, "user@localhost");
    }

    public static void signIn(MainActivity activity, LocalApiServer server, String user) throws Exception {
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        finishSignIn(activity, login, server, user);
        openHome(activity);
    }

    /**
     * The main screen opens its start page, the Dashboard, once the account's top folder is in; the user opens the
     * home folder from the side bar.
     */
    public static void openHome(Activity activity) throws InterruptedException {
        AccountModel[] account = new AccountModel[1];
        assertTrue("no top folder", waitFor(() -> (account[0] = ViewModels.getAccountManager().getCurrentAccount().get()) != null
                && account[0].observeSyncResult().get() != null
                && account[0].observeSyncResult().get().getChildren().get() != null));
        openFromSideBar(activity, account[0].observeSyncResult().get().getChildren().get()
                .getById(account[0].getHomeFolderId()).getDisplayName());
    }

    /** Answers the login screen the activity started with the code the server's sign-in page redirects to. */
    public static void finishSignIn(Activity activity, ShadowActivity.IntentForResult login, LocalApiServer server,
            String user) throws Exception {
        String server0 = OAuthConfig.buildOAuthBaseUrl("http://127.0.0.1:" + server.getPort());
        Uri start = Uri.parse(login.intent.getStringExtra("startUrl"));
        HttpURLConnection post = (HttpURLConnection) new URL(server0 + start.getPath()).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("response_type=code&client_id=" + start.getQueryParameter("client_id") + "&redirect_uri="
                    + Uri.encode(server0 + "/oauthcomplete.aspx") + "&username=" + Uri.encode(user)
                    + "&password=secret").getBytes("UTF-8"));
        }
        assertEquals(302, post.getResponseCode());
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("url", post.getHeaderField("Location")));
    }

    /** Fetches the item at a server path for the current account as the app does, e.g. "/report.txt". */
    @SuppressWarnings("unchecked")
    public static <T> T fetchItem(LocalApiServer server, String path) throws Exception {
        AccountModel account = ServiceLocator2.getAccountStore().findAccount(
                ServiceLocator2.getSelectedItemStore().getCurrentUserId());
        final Object[] item = new Object[1];
        ServiceLocator2.getShareService().getItem(account, URI.create("http://127.0.0.1:" + server.getPort()
                + "/sf/v3/Items/ByPath?path=" + Uri.encode(path)), null,
                new ResultCallback<ItemViewModel>() {
                    @Override
                    public void onSuccess(ItemViewModel result) {
                        item[0] = result;
                    }
                });
        waitFor(() -> item[0] != null);
        assertNotNull("no item at " + path, item[0]);
        return (T) item[0];
    }

    /** Runs the transfer service as the system starts it for the app's next start request. */
    public static void runTransferService(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !TransferService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        Robolectric.buildService(TransferService.class, started).create().startCommand(0, 1);
    }

    /** Idles the main looper until the condition holds, at most 30 s; returns whether it holds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }

    public static boolean waitFor(View view, String text) throws InterruptedException {
        return waitFor(() -> shows(view, text));
    }

    public static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** The visible text view under the view that shows exactly the text. */
    public static View find(View view, String text) {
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

    /** The main screen opens the home folder after sign-in; the user taps the folder of that name in its list. */
    public static void openFolder(Activity activity, String name) throws InterruptedException {
        View list = activity.findViewById(R.id.Folder_listview);
        assertTrue(name + " not listed", waitFor(list, name));
        click(find(list, name));
    }

    /** The user taps the side bar's row of a folder of the account's top folder, such as "File Shares". */
    public static void openFromSideBar(Activity activity, String title) throws InterruptedException {
        View[] bar = {activity.findViewById(R.id.accountList)};
        if (bar[0] == null) {
            // a wide screen shows the side bar's list once its pane slides open
            ((android.support.v4.widget.SlidingPaneLayout) activity.findViewById(R.id.sliding_pane_layout)).openPane();
            assertTrue(waitFor(() -> (bar[0] = activity.findViewById(R.id.accountList)) != null));
            bar[0].measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            bar[0].layout(0, 0, 400, 1600);
        }
        assertTrue(title + " not in the side bar", waitFor(bar[0], title));
        clickRow(find(bar[0], title));
        com.bradarex.mvvm.browse2.BrowseViewModel browse = ViewModels.getViewModel(com.bradarex.mvvm.browse2.BrowseViewModel.class);
        assertTrue(title + " not opened", waitFor(() -> !browse.isBusy().get() && browse.currentItem().get() != null
                && title.equals(browse.currentItem().get().getDisplayName())));
    }

    /** The side bar's row with the text, scrolled to (its last rows, such as "Queue", are below the fold). */
    public static View sideBarRow(Activity activity, String text) throws InterruptedException {
        android.widget.ListView bar = activity.findViewById(R.id.accountList);
        bar.setSelection(bar.getCount() - 1);
        ShadowLooper.idleMainLooper();
        assertTrue(text + " not in the side bar", waitFor(bar, text));
        return find(bar, text);
    }

    /** Clicks the view, or the nearest parent that takes clicks. */
    public static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The first view of the type under the view, e.g. the selection toolbar and its menu. */
    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The multi-select check box of the list row that shows the name. */
    public static CheckBox checkBox(View list, String name) {
        View row = find(list, name);
        while (row.findViewById(R.id.multiSelectCheckBox) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.multiSelectCheckBox);
    }

    /** A long press selects the list row that shows the name; returns the selection toolbar's menu. */
    public static Menu select(Activity activity, View list, String name) throws InterruptedException {
        View row = find(list, name);
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        assertTrue(waitFor(() -> checkBox(list, name).isChecked()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return first(first(activity.getWindow().getDecorView(), ActionBarContextView.class), ActionMenuView.class)
                .getMenu();
    }

    /** The fragment of the type the activity shows. */
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Waits for a fragment of the type with its view made; fails when none comes. */
    public static <T extends Fragment> T waitForFragment(Activity activity, Class<T> type) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        assertTrue(type.getSimpleName() + " not shown", waitFor(() -> {
            for (Fragment f : activity.getFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        }));
        return type.cast(found[0]);
    }

    /** The dialog the activity shows under the app's "DIALOG" tag. */
    public static DialogFragment dialog(Activity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("DIALOG");
    }

    /** The create button opens the main screen's create menu; returns the menu's item. */
    public static View createMenuItem(MainActivity activity, int id) {
        activity.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        android.support.v4.app.DialogFragment sheet = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("FabBottomSheet");
        assertNotNull(sheet);
        return sheet.getDialog().findViewById(id);
    }

    /** Receivers of this type are registered, each not exported: only the app reaches them. */
    public static void assertRegisteredNotExported(Application app, Class<?> type) {
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (type.isInstance(wrapper.getBroadcastReceiver())) {
                receivers++;
                assertTrue((wrapper.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
            }
        }
        assertTrue(receivers > 0);
    }

    /** Clicks the row of a list (e.g. the side bar) that holds the view. */
    public static void clickRow(View view) {
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        list.performItemClick(view, list.getPositionForView(view), 0);
        ShadowLooper.idleMainLooper();
    }

    /** On the upload screen the user takes the folder the picker opens at, named folder, and taps Upload. */
    public static void uploadToOpenFolder(Activity upload, String folder) throws InterruptedException {
        UploadToFragment dialog = waitForFragment(upload, UploadToFragment.class);
        dialog.getView().findViewById(R.id.UpLoadTo_Destination_Root).performClick();
        View tree = waitForFragment(upload, UploadTreeViewFragment.class).getView();
        // The picker takes its folder once it has loaded and shows it.
        assertTrue(waitFor(() -> shows(tree.findViewById(R.id.currentFolderTextView), folder)));
        tree.findViewById(R.id.UploadTreeView_SelectFolderButton).performClick();
        TextView destination = dialog.getView().findViewById(R.id.UploadTo_Destination_TextView);
        assertTrue(waitFor(() -> folder.contentEquals(destination.getText())));
        dialog.getView().findViewById(R.id.UploadTo_UploadButton).performClick();
        assertTrue(waitFor(upload::isFinishing));
    }

    /**
     * Queries the children as a picker does: while the provider answers with a loading cursor it waits for the
     * change it announces and queries again. Returns the child's document id, or null.
     */
    public static String findChild(ContentResolver resolver, Uri children, String name) {
        boolean[] changed = {false};
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        };
        resolver.registerContentObserver(children, false, observer);
        try {
            Cursor[] cursor = {resolver.query(children, null, null, null)};
            waitFor(() -> {
                if (changed[0]) {
                    changed[0] = false;
                    cursor[0] = resolver.query(children, null, null, null);
                }
                return !cursor[0].getExtras().getBoolean(DocumentsContract.EXTRA_LOADING);
            });
            assertFalse(cursor[0].getExtras().getBoolean(DocumentsContract.EXTRA_LOADING));
            while (cursor[0].moveToNext()) {
                if (name.equals(cursor[0].getString(cursor[0].getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME)))) {
                    return cursor[0].getString(cursor[0].getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID));
                }
            }
            return null;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            resolver.unregisterContentObserver(observer);
        }
    }

    /**
     * Writes the file and has the app's editor service open it read-only in its own viewer (the service posts the
     * launch, the main screen starts DocRendererActivity with the extras the service builds), then follows the
     * viewer to the office editor.
     */
    public static O2Activity openInOfficeEditor(File file, byte[] contents) throws Exception {
        return openInOfficeEditor(file, contents, false);
    }

    /** As above, for editing when edit is set. */
    public static O2Activity openInOfficeEditor(File file, byte[] contents, boolean edit) throws Exception {
        Files.write(file.toPath(), contents);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountModel account = ServiceLocator2.getAccountStore().createDummyAccount("Local");
        ViewModels.getAccountManager().getDataSource().reload();
        ViewModels.getAccountManager().setAccount(account);
        ShadowLooper.idleMainLooper();

        TempFileForEditing temp = new TempFileForEditing(account, file.getPath());
        assertTrue(edit ? ServiceLocator2.getEditService().openForEdit(temp, true, true)
                : ServiceLocator2.getEditService().openFileInEditorReadOnly(temp, true, true));
        ShadowLooper.idleMainLooper();
        Activity viewer = documentViewer(main);
        assertEquals(file.getPath(), viewer.getIntent().getStringExtra("com.bradarex.mobile.editing.fileLocalPath"));
        return officeEditor(viewer).get();
    }

    /** The DocRendererActivity the main screen started, set up with the document renderer bound. */
    public static Activity documentViewer(MainActivity main) {
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertNotNull(viewer);
        assertEquals(DocRendererActivity.class.getName(), viewer.getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DocumentRenderer.class),
                Robolectric.setupService(DocumentRenderer.class).onBind(new Intent()));
        Activity host = Robolectric.buildActivity(DocRendererActivity.class, viewer).setup().get();
        ShadowLooper.idleMainLooper();
        return host;
    }

    /** The office editor the viewer's renderer started, once it shows its document. */
    public static ActivityController<RendererO2Activity> officeEditor(Activity viewer) throws InterruptedException {
        Intent editorIntent = shadowOf(viewer).getNextStartedActivity();
        assertNotNull(editorIntent);
        assertEquals(RendererO2Activity.class.getName(), editorIntent.getComponent().getClassName());
        ActivityController<RendererO2Activity> editor = Robolectric.buildActivity(RendererO2Activity.class,
                editorIntent).setup();
        FragmentManager fragments = editor.get().getFragmentManager();
        assertTrue(waitFor(() -> fragments.findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG) != null
                && fragments.findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG).getView() != null));
        return editor;
    }

    /** The office editor's data fragment, which holds the loaded document. */
    public static DataFragment officeData(O2Activity editor) {
        return (DataFragment) editor.getFragmentManager().findFragmentByTag(O2Activity.DATA_FRAGMENT_TAG);
    }
}
