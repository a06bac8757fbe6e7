/*
 * Writes a report.pdf into Projects on a local API server, signs in, opens the file's item and
 * taps "View online" in the open options, then waits for the ContentViewerFragment. The
 * PostingWebView shadow, installed for every WebView through @Config, records the viewer's postUrl
 * call instead of loading anything. The test then replays that POST itself with HttpURLConnection
 * and checks that the server's viewer page names the file.
 */
package com.bradarex.mobile.tablet.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.testing.AppDriver;
import com.bradarex.mvvm.file.FileViewContract;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * View a file online: the signed-in user opens a file and picks "View online" in its open options; the app asks the
 * server for the item's viewer link and shows the viewer, whose web view posts the link's token and item URL to the
 * server's viewer page, a page of that file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ViewOnlineTest.PostingWebView.class)
public class ViewOnlineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;

    /** Robolectric's web view, which also keeps what it was last asked to post. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Stays null until postUrl is first called; the test polls for it to become non-null.
         */
        String postedUrl;
        byte[] postedData;

        /**
         * Keeps only the last call's URL and body, so a later post overwrites an earlier one.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void showsTheFilesViewerPage() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Projects").mkdir();
        Files.write(new File(root, "Projects/report.pdf").toPath(), "%PDF-1.4 hello".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.signIn(activity, server);
        AppDriver.openFolder(activity, "Projects");
        assertTrue(AppDriver.waitFor(activity.findViewById(R.id.Folder_listview), "report.pdf"));

        ((FileViewContract) AppDriver.fetchItem(server, "/Projects/report.pdf")).open(false);
        // Runs queued main-thread work so the "modal" fragment exists before it is looked up.
        ShadowLooper.idleMainLooper();
        AppDriver.click(AppDriver.find(activity.getFragmentManager().findFragmentByTag("modal").getView(),
                "View online"));
        ContentViewerFragment viewer = AppDriver.waitForFragment(activity, ContentViewerFragment.class);
        // Shadow.extract returns the PostingWebView instance because @Config installs it as
        // WebView's shadow.
        PostingWebView web = Shadow.extract(viewer.getView().findViewById(R.id.content_viewer_web_view));
        assertTrue(AppDriver.waitFor(() -> web.postedUrl != null));
        assertEquals("http://127.0.0.1:" + server.getPort() + "/viewer", web.postedUrl);

        // The recorded URL and body are sent by hand, since the shadow never sent them.
        HttpURLConnection page = (HttpURLConnection) new URL(web.postedUrl).openConnection();
        // setDoOutput(true) makes HttpURLConnection send the body as a POST.
        page.setDoOutput(true);
        try (OutputStream out = page.getOutputStream()) {
            out.write(web.postedData);
        }
        // getResponseCode sends the request and blocks until the server answers.
        assertEquals(200, page.getResponseCode());
        String html = new String(page.getInputStream().readAllBytes(), "UTF-8");
        // The page must carry the file's name as its heading.
        assertTrue(html, html.contains("<h1>report.pdf</h1>"));
    }
}
