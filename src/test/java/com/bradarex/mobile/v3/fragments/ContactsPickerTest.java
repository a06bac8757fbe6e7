/*
 * Starts a LocalApiServer holding one named contact and 400 numbered ones, signs in, and opens the
 * share-by-e-mail form for report.txt. The contacts picker then replaces it as the dialog. The
 * test picks the named contact and drives paging by hand, scrolling to the last row and measuring
 * and laying out the list itself, then waits for the throbber to hide before it counts rows. The
 * server is kept in a field so that tearDown stops it after the test.
 */
package com.bradarex.mobile.v3.fragments;

import static com.bradarex.mobile.testing.AppDriver.click;
import static com.bradarex.mobile.testing.AppDriver.dialog;
import static com.bradarex.mobile.testing.AppDriver.fetchItem;
import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.item.ItemViewModel;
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
 * Contacts: on the share-by-e-mail screen the contacts button opens the picker, which lists the account's contacts
 * from the server, 200 at a time: scrolling to the end of the list adds the next ones. The user picks one and taps Done,
 * and the share is sent to that contact's address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsPickerTest {
    /**
     * JUnit makes and deletes a temporary folder for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Stays null until the test starts the server, which is why tearDown checks it.
     */
    private LocalApiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void thePickedContactBecomesTheRecipient() throws Exception {
        File root = folder.newFolder("files");
        Files.write(new File(root, "report.txt").toPath(), "hello".getBytes("UTF-8"));
        new File(root, "Projects").mkdir();
        // Together with the loop below this gives 401 contacts: one named contact plus person1 to
        // person400.
        server = new LocalApiServer(root, 0).start().addContact("fran@example.com", "Fran", "Friend");
        for (int i = 1; i <= 400; i++) {
            server.addContact("person" + i + "@example.com", "Person", "No" + i);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        // The account name on screen shows that sign-in has finished.
        assertTrue(waitFor(activity.getWindow().getDecorView(), "user@localhost"));

        ItemViewModel file = fetchItem(server, "/report.txt");
        // Idling the looper shows the share options, where the e-mail choice opens ShareFragment.
        file.share();
        ShadowLooper.idleMainLooper();
        dialog(activity).getView().findViewById(R.id.shareWithSFEmail).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog(activity) instanceof ShareFragment);
        View share = dialog(activity).getView();

        share.findViewById(R.id.button_Contacts).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog(activity) instanceof ContactsPickerFragment);
        View picker = dialog(activity).getView();
        // Contacts load from the server, so the test waits for the row before clicking it to
        // select that contact.
        assertTrue(waitFor(picker, "fran@example.com"));
        click(find(picker, "fran@example.com"));

        // The first page holds 200 contacts; each scroll to the end adds the next page, until a page comes back empty.
        RecyclerView contacts = picker.findViewById(R.id.contactsPickerListView);
        View throbber = picker.findViewById(R.id.contactsPickerThrobber);
        // Only the first page is in, even though the server holds 401 contacts.
        assertEquals(200, contacts.getAdapter().getItemCount());
        // The list scrolls on a little past the end before the next page is in: that page is still added once.
        contacts.scrollToPosition(contacts.getAdapter().getItemCount() - 1);
        // The list is measured and laid out by hand at 480 by 800 pixels, so the scroll request
        // above is applied before anything is checked.
        contacts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        contacts.layout(0, 0, 480, 800);
        // A negative dy moves the list back up 10 pixels while the next page may still be loading.
        contacts.scrollBy(0, -10);
        // The throbber hides once a page request has finished, and only then is the next scroll
        // made.
        assertTrue(waitFor(() -> throbber.getVisibility() != View.VISIBLE));
        // Paging runs 200 + 200 + 1 = 401. The first scroll above brings the second page, one of
        // these passes brings the last contact, and any further pass gets an empty page and adds
        // nothing.
        for (int i = 0; i < 4; i++) {
            contacts.scrollToPosition(contacts.getAdapter().getItemCount() - 1);
            contacts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            contacts.layout(0, 0, 480, 800);
            assertTrue(waitFor(() -> throbber.getVisibility() != View.VISIBLE));
        }
        // Exactly 401 rows shows that no page was added twice and that empty pages added nothing.
        assertEquals(401, contacts.getAdapter().getItemCount());
        // Done closes the picker and carries the selected contact back to the share form, whose
        // view is still held in share.
        picker.findViewById(R.id.contactsPickerDoneBtn).performClick();
        ShadowLooper.idleMainLooper();

        ((EditText) share.findViewById(R.id.SendGeneric_subjectBox)).setText("The report");
        share.findViewById(R.id.SendGeneric_SubmitButton).performClick();
        assertTrue(waitFor(() -> !server.getShares().isEmpty()));
        // The share's Emails field must hold only the picked contact's address, out of the 401
        // listed.
        assertEquals("fran@example.com", server.getShares().get(0).get("Emails").getAsString());
    }
}
