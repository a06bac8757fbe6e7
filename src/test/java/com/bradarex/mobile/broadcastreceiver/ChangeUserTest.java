package com.bradarex.mobile.broadcastreceiver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.bradarex.mobile.DeviceIdStore;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.wipe.WipeService;
import com.bradarex.mobile.wipe.WipeServiceManager;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Change user (lock): the file-sharing service lists the signed-in user as locked on this device; the device check
 * marks the account locked and the change-user broadcast leaves it and locks the app, keeping the account stored.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeUserTest {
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
    public void locksOutTheUserTheServerNames() throws Exception {
        server = new LocalApiServer(folder.newFolder("files"), 0).start();
        // The device service is the local server, not the domains the app names.
        com.pelvaro.sharefile.api.j.b_2.host = "http://127.0.0.1:" + server.getPort();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WipeService.class),
                Robolectric.setupService(WipeService.class).onBind(new Intent()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity);
        String userId = ServiceLocator2.getSelectedItemStore().getCurrentUserId();
        assertNotNull(ViewModels.getAccountManager().observeCurrentAccount().get());

        server.lockUser(DeviceIdStore.getInstance().getDeviceId(), userId);
        WipeServiceManager.getInstance(activity).requestWipeCheck();
        for (int i = 0; i < 300 && !ViewModels.getAccountManager().observeCurrentAccount().isNull(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(ViewModels.getAccountManager().observeCurrentAccount().isNull());
        assertTrue(ViewModels.getAccountManager().getLockState().get());
        AccountModel stored = ServiceLocator2.getAccountStore().findAccount(userId);
        assertNotNull(stored);
        assertTrue((Boolean) stored.getLockedProperty().getValue());
    }

    private void signIn(MainActivity activity) throws Exception {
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
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("url", post.getHeaderField("Location")));
        for (int i = 0; i < 300 && (ViewModels.getAccountManager().getRepository().getAccounts().length == 0
                || DeviceIdStore.getInstance().getDeviceId() == null); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }
}
