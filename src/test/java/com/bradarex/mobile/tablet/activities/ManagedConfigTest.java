/*
 * Both tests open the config screen with a VIEW intent on a content URI, and the stubbed content
 * resolver serves the XML for that URI. The first test reads two connectors and taps trust. It
 * then checks the selected account's name and each stored connector record by its name, URL and
 * type, and follows the started intent to the main screen. The second test holds the stream behind
 * a latch, so the trust tap lands before the list is read. The screen must stay open after that
 * tap, and a second tap after the list loads must add the account.
 */
package com.bradarex.mobile.tablet.activities;

import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.storage.entity.ConnectorRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Managed configuration: a connector config file opened in the app (a content URI, as a mail app hands it over)
 * lists its connectors; the user names the account and trusts them, and the app stores an account with those
 * connectors (network share and SharePoint), selects it and opens the main screen, which lists the network share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManagedConfigTest {

    @Test
    public void configFileAddsAnAccountWithItsConnectors() throws Exception {
        // The two connector URLs differ in their path segment (cifs and sp), and the assertions
        // below expect them stored as the network share and SharePoint types.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<sfconfig>\n"
                + "  <sfconnector>\n    <version>1</version>\n    <name>Team share</name>\n"
                + "    <url>https://files.example.com/cifs/v3/Items(team)</url>\n  </sfconnector>\n"
                + "  <sfconnector>\n    <version>1</version>\n    <name>Intranet</name>\n"
                + "    <url>https://intranet.example.com/sp/v3/Items(docs)</url>\n  </sfconnector>\n"
                + "</sfconfig>\n";
        Uri config = Uri.parse("content://com.example.mail/attachments/connectors.xml");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(config,
                () -> new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(config, "text/xml")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // setup drives the activity from create to resume, and the list entries are then polled
        // for, because they may only show after later looper work.
        SFConfigXMLParseActivity activity = Robolectric.buildActivity(SFConfigXMLParseActivity.class, open).setup().get();
        View list = activity.findViewById(R.id.sf_config_list);
        assertTrue(waitFor(list, "Intranet"));
        assertTrue(waitFor(list, "Team share"));

        ((EditText) activity.findViewById(R.id.sf_config_account_name)).setText("On-prem");
        // Trust uses the name typed into the account-name field just above. Idling the main looper
        // runs the work the click posted before isFinishing is checked.
        activity.findViewById(R.id.sf_config_trustconnectors).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // The app selects the new account in the background.
        assertTrue(waitFor(() -> !ViewModels.getAccountManager().getCurrentAccount().isEmpty()));
        // Read only after the poll above has seen a current account, so get does not return an
        // account that is not yet set.
        AccountModel account = ViewModels.getAccountManager().getCurrentAccount().get();
        assertNotNull(account);
        assertEquals("On-prem", account.accountName().get());
        // The records are keyed by connector name, so the checks do not depend on the order the
        // database returns them in. A size of two means both names were stored.
        Map<String, ConnectorRecord> stored = new HashMap<>();
        for (ConnectorRecord record : ServiceLocator2.getDatabase().getConnectors(account.getId3())) {
            stored.put(record.connectorName, record);
        }
        assertEquals(2, stored.size());
        assertEquals("https://files.example.com/cifs/v3/Items(team)", stored.get("Team share").connectorUrl);
        assertEquals("networkshareconnectors", stored.get("Team share").type);
        assertEquals("https://intranet.example.com/sp/v3/Items(docs)", stored.get("Intranet").connectorUrl);
        assertEquals("sharepointconnectors", stored.get("Intranet").type);

        // The config screen leaves for the main screen through a started intent. Building
        // MainActivity from that same intent repeats what the system would launch.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(waitFor(main.findViewById(R.id.Folder_listview), "Team share"));
        assertTrue(waitFor(main.findViewById(R.id.accountList), "On-prem")); // the side bar, closed for now
    }

    @Test
    public void trustTappedBeforeTheListIsReadWaitsForIt() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<sfconfig>\n"
                + "  <sfconnector>\n    <version>1</version>\n    <name>Branch share</name>\n"
                + "    <url>https://files.example.com/cifs/v3/Items(branch)</url>\n  </sfconnector>\n"
                + "</sfconfig>\n";
        // The mail app hands the file over slowly: the list is not read yet when the user taps trust.
        CountDownLatch handedOver = new CountDownLatch(1);
        Uri config = Uri.parse("content://com.example.mail/attachments/branch.xml");
        // The supplier blocks until the latch is released. Setup on the main thread returns and
        // the tap below runs, so the read cannot be waiting on the main thread.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(config, () -> {
            try {
                handedOver.await();
            } catch (InterruptedException e) {
                // The interrupt is rethrown as an unchecked exception, because the supplier lambda
                // cannot throw checked ones.
                throw new IllegalStateException(e);
            }
            return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
        });
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(config, "text/xml")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        SFConfigXMLParseActivity activity = Robolectric.buildActivity(SFConfigXMLParseActivity.class, open).setup().get();
        ((EditText) activity.findViewById(R.id.sf_config_account_name)).setText("Branch office");
        activity.findViewById(R.id.sf_config_trustconnectors).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the list still unread, the trust tap must not finish the screen.
        assertFalse(activity.isFinishing());

        // Once the list is in, trust adds the account with its connector.
        handedOver.countDown();
        // Once the latch is released the read can complete, and the entry is polled for before
        // trust is tapped a second time.
        assertTrue(waitFor(activity.findViewById(R.id.sf_config_list), "Branch share"));
        activity.findViewById(R.id.sf_config_trustconnectors).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Matching on the name ties the selected account to this test's input, not merely to any
        // account that is current.
        assertTrue(waitFor(() -> !ViewModels.getAccountManager().getCurrentAccount().isEmpty()
                && "Branch office".equals(ViewModels.getAccountManager().getCurrentAccount().get().accountName().get())));
    }
}
