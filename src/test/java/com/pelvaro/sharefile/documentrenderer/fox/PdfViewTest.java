package com.pelvaro.sharefile.documentrenderer.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.editing.docrenderer.DocRendererActivity;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.v3.fragments.OpenOptionsDialog;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.foxit.sdk.PDFViewCtrl;
import com.pelvaro.common.async.callback.ResultCallback;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;

/**
 * Open a PDF from the app: the signed-in user opens a three-page PDF fetched from the server with the app's
 * viewer; the document viewer binds the document renderer, which starts the PDF screen on the downloaded copy,
 * and the PDF screen shows the file's first page of its three. The PDF screen is instrumented so that, as for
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
        Files.write(new File(root, "report.pdf").toPath(), pdf(3));
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity);

        AccountModel account = ServiceLocator2.getAccountStore().findAccount(
                ServiceLocator2.getSelectedItemStore().getCurrentUserId());
        final ItemViewModel[] file = new ItemViewModel[1];
        ServiceLocator2.getShareService().getItem(account,
                URI.create("http://127.0.0.1:" + server.getPort() + "/sf/v3/Items/ByPath?path=%2Freport.pdf"), null,
                new ResultCallback<ItemViewModel>() {
                    @Override
                    public void onSuccess(ItemViewModel result) {
                        file[0] = result;
                    }
                });
        for (int i = 0; i < 300 && file[0] == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(file[0]);
        ((FileViewContract) file[0]).open(false);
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
        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, pdfIntent).setup().get();
        ShadowLooper.idleMainLooper();
        PDFViewCtrl view = pdf.findViewById(R.id.pdfviewer);
        assertEquals(3, view.getPageCount());
        assertEquals(0, view.getCurrentPage());
        assertTrue(view.isShown());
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

    private void signIn(MainActivity activity) throws Exception {
        ViewModels.getAccountManager().refreshAccount();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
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
        View root0 = activity.getWindow().getDecorView();
        for (int i = 0; i < 300 && !shows(root0, "user@localhost"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shows(root0, "user@localhost"));
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
