/*
 * The test serves the file's bytes through Robolectric's content resolver stub and hands them to
 * the config screen in a VIEW intent. It then polls with the driver's waitFor, first for that
 * screen to finish and then for the error text on the main screen's window. Last, it reads the
 * account store directly. The main screen is built before anything else so that its window is
 * there to show the message.
 */
package com.bradarex.mobile.tablet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.testing.AppDriver;
import com.bradarex.mvvm.ViewModels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * A malformed config file (unclosed XML, so neither the config nor the connector JSON parser takes it) opened in the
 * app: the config screen closes, the main screen tells the user the file could not be read, and no account is added.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MalformedConfigTest {

    @Test
    public void malformedConfigFileShowsItsMessageAndAddsNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The url element is never closed and the closing sfconnector tag is missing, so the
        // document ends with tags still open.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<sfconfig>\n  <sfconnector>\n"
                + "    <name>Team share</name>\n    <url>https://files.example.com/cifs/v3/Items(team)\n</sfconfig>\n";
        Uri config = Uri.parse("content://com.example.mail/attachments/broken.xml");
        // The resolver stub answers any open of this URI by calling the supplier, which builds a
        // new stream over the same bytes each time.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(config,
                () -> new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(config, "text/xml")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        SFConfigXMLParseActivity activity = Robolectric.buildActivity(SFConfigXMLParseActivity.class, open).setup().get();
        // The test polls rather than asserting isFinishing once, since the screen may finish only
        // after later looper work.
        assertTrue(AppDriver.waitFor(activity::isFinishing));
        assertTrue(AppDriver.waitFor(main.getWindow().getDecorView(), main.getString(R.string.strErrParseCfgFile)));

        // Both the saved accounts and the current-account holder are checked, so nothing was
        // stored and nothing was selected.
        assertEquals(0, ViewModels.getAccountManager().getRepository().getAccounts().length);
        assertNull(ViewModels.getAccountManager().getCurrentAccount().get());
    }
}
