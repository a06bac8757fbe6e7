package com.bradarex.mobile.tablet.activities.main;

import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;
import android.view.View;

import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.hostconfig.HostnamePrefs;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.viewmodel2.SessionAccountViewModel;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * MDX sign-in: on a managed device (the device-management stand-in says the app is wrapped, names the MDX user and
 * hands a data SAML token) adding an account takes the managed path: the SAML assertion is exchanged for a token at
 * the file-sharing server, and the account it gives is stored, current and shown in the side bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MdxSignInTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;
    private final String domain = OAuthConfig.defaultDomain;
    private final boolean logging = AppUtils.loggingEnabled;

    @After
    public void tearDown() {
        OAuthConfig.defaultDomain = domain;
        AppUtils.loggingEnabled = logging;
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void signsInWithTheMdxSamlToken() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).start();
        // A debug build's host setting points the app's sign-in domain at this server.
        AppUtils.loggingEnabled = true;
        HostnamePrefs.saveHostname(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getPort());

        String assertion = "<saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\"><saml:Subject>"
                + "<saml:NameID>user@localhost</saml:NameID></saml:Subject><saml:Conditions"
                + " NotBefore=\"2020-01-01T00:00:00.000Z\" NotOnOrAfter=\"2099-01-01T00:00:00.000Z\"/></saml:Assertion>";
        String token = "<DataSAMLToken><Status>Success</Status><SubDomain>localhost</SubDomain><AccessToken>"
                + Base64.encodeToString(assertion.getBytes("UTF-8"), Base64.NO_WRAP) + "</AccessToken></DataSAMLToken>";
        RuntimeEnvironment.getApplication().getSharedPreferences("mdx_sdk", Context.MODE_PRIVATE).edit()
                .putBoolean("wrapped", true).putString("userName", "user@localhost")
                .putString("dataSAMLToken", token).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View decor = activity.getWindow().getDecorView();
        assertTrue(waitFor(decor, "user@localhost"));
        AccountModel stored = ServiceLocator2.getAccountStore().findAccount(
                ServiceLocator2.getSelectedItemStore().getCurrentUserId());
        assertNotNull(stored);
        assertTrue(stored instanceof SessionAccountViewModel);
        assertEquals("user@localhost", stored.getEmail());
    }
}
