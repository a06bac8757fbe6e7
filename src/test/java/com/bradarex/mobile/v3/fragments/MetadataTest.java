/*
 * Checks metadata editing against a local API server that presents Documents as a library. The
 * test loads the library's children through the API service, opens the file's details by posting a
 * ConnectorMessage on the event bus, changes Title in the metadata form and polls the server's
 * stored metadata until it matches. The details and the form both appear as the fragment tagged
 * "DIALOG", so openForm waits until that tag holds a MetadataEditFragment with its field built.
 * Without the UI, dateField then checks that MetadataFieldFactory builds a DateTimeField whose
 * time part follows the tag's date format.
 */
package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.click;
import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.testing.AppDriver;
import com.bradarex.mvvm.account.ConnectorMessage;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.fields.model.DateTimeField;
import com.bradarex.mvvm.fields.model.MetadataFieldFactory;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.preview.ItemPreviewFactory;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sort.ItemCollection;
import com.google.gson.JsonObject;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.e.b_2;
import com.pelvaro.sharefile.api.models.SFMetadataTag;
import com.pelvaro.sharefile.api.models.SFMetadataTagType;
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

/**
 * Metadata: the details of a file in a SharePoint library show its metadata; the edit link opens the metadata
 * form, where the user changes a field and saves: the server holds the new value, and the form opened again
 * shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MetadataTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set once the server starts; serverTitle reads from it, and tearDown stops it if it was set.
     */
    private LocalApiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void editsAFieldOfAFile() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Documents").mkdir();
        Files.write(new File(root, "Documents/report.docx").toPath(), "the report".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).sharePointLibrary("Documents", "Document", "Title").start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.signIn(activity, server);
        // The signed-in user's name on screen shows that sign-in finished before the API calls
        // below.
        assertTrue(waitFor(activity.getWindow().getDecorView(), "user@localhost"));

        // The library opened as the app opens a folder; its file's details show the file's metadata.
        FolderItem library = AppDriver.fetchItem(server, "/Documents");
        // A one-slot array carries the callback's result out of the anonymous class; the poll
        // below waits until it is set.
        final ItemCollection[] items = new ItemCollection[1];
        ServiceLocator2.getApiService().loadChildren(library, new ResultCallback<ItemCollection>() {
            @Override
            public void onSuccess(ItemCollection result) {
                items[0] = result;
            }
        }, 0, false);
        assertTrue(waitFor(() -> items[0] != null));
        // The library holds a single file, report.docx, so the first child is that file.
        ItemViewModel file = items[0].getAll()[0];
        ServiceLocator2.getEventBus().post(new ConnectorMessage(ItemPreviewFactory.create(file)));
        // The idle lets the details dialog attach under the tag "DIALOG" before it is looked up.
        ShadowLooper.idleMainLooper();
        View details = activity.getFragmentManager().findFragmentByTag("DIALOG").getView();
        // The Title label appearing shows that the file's metadata has loaded into the details.
        assertTrue(waitFor(details, "Title"));

        // Edit, change the title, save.
        click(details.findViewById(R.id.metadataEditTextView));
        View form = openForm(activity);
        EditText title = (EditText) form.findViewById(R.id.mdSingleEditText);
        title.requestFocus();
        title.setText("Quarterly report");
        click(find(form, "Save"));
        // The save reaches the server asynchronously, so the stored Title is polled; serverTitle
        // may return null meanwhile, and calling equals on the literal handles that.
        assertTrue(waitFor(() -> "Quarterly report".equals(serverTitle(file))));

        // The file's details opened again show the new value, and so does its form.
        ServiceLocator2.getEventBus().post(new ConnectorMessage(ItemPreviewFactory.create(file)));
        ShadowLooper.idleMainLooper();
        details = activity.getFragmentManager().findFragmentByTag("DIALOG").getView();
        assertTrue(waitFor(details, "Quarterly report"));
        click(details.findViewById(R.id.metadataEditTextView));
        form = openForm(activity);
        assertEquals("Quarterly report",
                ((EditText) form.findViewById(R.id.mdSingleEditText)).getText().toString());

        // A date-only tag makes a field without time, shown without time; a "DateTime" tag makes one with time.
        DateTimeField date = dateField("Date", "3/4/2025");
        // With the "Date" format the field has no time part, so its shown value has no colon; the
        // "DateTime" tag below keeps 9:30.
        assertFalse(date.isIncludeTime());
        assertFalse(date.getValueString().contains(":"));
        DateTimeField dateTime = dateField("DateTime", "3/4/2025 9:30 AM");
        assertTrue(dateTime.isIncludeTime());
        assertTrue(dateTime.getValueString().contains("9:30"));
    }

    private static DateTimeField dateField(String format, String value) {
        // Builds an optional, visible tag of type Date named Due; only the date format and the
        // value differ between calls, and the cast relies on the factory returning a DateTimeField
        // for such a tag.
        SFMetadataTag tag = new SFMetadataTag();
        tag.setName("Due");
        tag.setFieldType(new b_2<>(SFMetadataTagType.Date));
        tag.setDateFormat(format);
        tag.setValue(value);
        tag.setIsRequired(false);
        tag.setIsHidden(false);
        return (DateTimeField) MetadataFieldFactory.createField(tag);
    }

    private static View openForm(MainActivity activity) throws Exception {
        final Fragment[] form = new Fragment[1];
        // The assignment inside the lambda keeps the fragment seen on each poll; instanceof skips
        // the details dialog that may still hold the tag, and the field check waits until the
        // form's view is built.
        assertTrue(waitFor(() -> (form[0] = activity.getFragmentManager().findFragmentByTag("DIALOG"))
                instanceof MetadataEditFragment && form[0].getView() != null
                && form[0].getView().findViewById(R.id.mdSingleEditText) != null));
        return form[0].getView();
    }

    /** The file's "Title" as the server holds it. */
    private String serverTitle(ItemViewModel file) {
        // Scans the server's metadata entries for the file's id and returns the value of the first
        // entry named Title, or null when there is none.
        for (JsonObject m : server.getMetadata(file.getId())) {
            if ("Title".equals(m.get("Name").getAsString())) {
                return m.get("Value").getAsString();
            }
        }
        return null;
    }
}
