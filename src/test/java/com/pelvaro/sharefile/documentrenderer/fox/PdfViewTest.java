package com.pelvaro.sharefile.documentrenderer.fox;

import static com.bradarex.mobile.testing.AppDriver.click;
import static com.bradarex.mobile.testing.AppDriver.find;
import static com.bradarex.mobile.testing.AppDriver.openFolder;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.bradarex.mobile.activities.AppLockActivity;
import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.editing.docrenderer.DocRendererActivity;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.v3.fragments.OpenOptionsDialog;
import com.foxit.sdk.PDFViewCtrl;
import com.pelvaro.sharefile.documentrenderer.R;
import com.pelvaro.sharefile.documentrenderer.api.DocumentRenderer;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * Open a PDF from the app: the signed-in user taps a three-page PDF in the folder's list and opens it with the app's
 * viewer; the document viewer binds the document renderer, which starts the PDF screen on the downloaded copy,
 * and the PDF screen shows the file's first page of its three. Back returns to the main screen, which asks for no
 * unlock (no lock is set), and a tap on the next file in the list opens its options. The PDF screen is instrumented so that, as for
 * Android's own classes under Robolectric, its System.loadLibrary of the PDF SDK's native part does nothing (the
 * SDK's stand-in is plain Java).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.pelvaro.sharefile.documentrenderer.fox.PDFActivity")
public class PdfViewTest {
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
    public void showsTheServersPdf() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Projects").mkdir();
        Files.write(new File(root, "Projects/report.pdf").toPath(), pdf(3));
        Files.write(new File(root, "Projects/summary.pdf").toPath(), pdf(1));
        server = new LocalApiServer(root, 0).start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        signIn(activity, server);
        openFolder(activity, "Projects");
        View list = activity.findViewById(com.bradarex.mobile.tablet.R.id.Folder_listview);
        assertTrue(waitFor(list, "report.pdf"));

        click(find(list, "report.pdf"));
        ShadowLooper.idleMainLooper();
        OpenOptionsDialog options = (OpenOptionsDialog) activity.getFragmentManager().findFragmentByTag("modal");
        options.getView().findViewById(com.bradarex.mobile.tablet.R.id.llShareFile).performClick();
        Intent viewer = null;
        for (int i = 0; i < 300 && (viewer == null || LoginActivity.class.getName().equals(
                viewer.getComponent().getClassName())); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            viewer = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(DocRendererActivity.class.getName(), viewer.getComponent().getClassName());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DocumentRenderer.class),
                Robolectric.setupService(DocumentRenderer.class).onBind(new Intent()));
        Activity host = Robolectric.buildActivity(DocRendererActivity.class, viewer).setup().get();
        ShadowLooper.idleMainLooper();
        Intent pdfIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), pdfIntent.getComponent().getClassName());
        ActivityController<PDFActivity> pdfScreen = Robolectric.buildActivity(PDFActivity.class, pdfIntent).setup();
        PDFActivity pdf = pdfScreen.get();
        ShadowLooper.idleMainLooper();
        PDFViewCtrl view = pdf.findViewById(R.id.pdfviewer);
        assertEquals(3, view.getPageCount());
        assertEquals(0, view.getCurrentPage());
        assertTrue(view.isShown());

        // Back leaves the PDF screen and the viewer, whose result the main screen gets as it comes back; no lock is
        // set, so none is asked for, and a tap on the next file opens its options.
        shadowOf(activity).clearNextStartedActivities();
        main.pause().stop();
        pdf.onBackPressed();
        pdfScreen.pause().stop().destroy();
        assertTrue(host.isFinishing());
        main.restart();
        shadowOf(activity).receiveResult(viewer, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());
        main.resume();
        ShadowLooper.idleMainLooper();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(AppLockActivity.class.getName(), next.getComponent().getClassName());
        }
        click(find(list, "summary.pdf"));
        assertTrue(waitFor(() -> activity.getFragmentManager().findFragmentByTag("modal") instanceof OpenOptionsDialog
                && activity.getFragmentManager().findFragmentByTag("modal") != options));
    }

    /** A PDF of the given number of empty pages, with its cross-reference table. */
    private static byte[] pdf(int pages) throws Exception {
        StringBuilder kids = new StringBuilder();
        String[] objects = new String[pages + 2];
        objects[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        for (int i = 0; i < pages; i++) {
            kids.append(i + 3).append(" 0 R ");
            objects[i + 2] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>";
        }
        objects[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("%PDF-1.4\n".getBytes("ISO-8859-1"));
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            out.write(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes("ISO-8859-1"));
        }
        int start = out.size();
        out.write((xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start
                + "\n%%EOF\n").getBytes("ISO-8859-1"));
        return out.toByteArray();
    }
}
