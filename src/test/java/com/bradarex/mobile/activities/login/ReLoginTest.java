package com.bradarex.mobile.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Re-login when the token expires: the server refuses the signed-in account's token and its refresh token, so the
 * app's renewal fails and it leaves the account; picking the account again sends the user to the login screen for
 * that user on the account's server, and after signing in the account opens and loads its folders again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReLoginTest {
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
    public void signsInAgainWhenTheTokenExpired() throws Exception {
        File root = folder.newFolder("files");
        new File(root, "Projects").mkdir();
        server = new LocalApiServer(root, 0).start();
        // The renewal failure first asks the device service whether the user was wiped.
        com.pelvaro.sharefile.api.j.b_2.host = "http://127.0.0.1:" + server.getPort();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        ViewModels.getAccountManager().refreshAccount();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        signIn(activity, login, OAuthConfig.buildOAuthBaseUrl("http://127.0.0.1:" + server.getPort())
                + Uri.parse(login.intent.getStringExtra("startUrl")).getPath(), "user@localhost");
        waitFor(decor, "Projects");

        // The token expires; pulling the folder list to refresh meets the refusal, and the renewal is refused too.
        server.expireTokens();
        ((SwipeRefreshLayout.OnRefreshListener) activity.getFragmentManager().findFragmentByTag("MAIN_VIEW_FRAG"))
                .onRefresh();
        waitFor(decor, "No account");

        // Picking the account from the list sends the user to the login screen of that user's server.
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.accountList);
        list.expandGroup(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1600);
        assertTrue(shows(list.getChildAt(1), "user@localhost"));
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        for (int i = 0; i < 300 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        ShadowActivity.IntentForResult again = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), again.intent.getComponent().getClassName());
        Uri start = Uri.parse(again.intent.getStringExtra("startUrl"));
        assertEquals(server.getPort(), start.getPort());
        assertEquals("user@localhost", start.getQueryParameter("username"));

        signIn(activity, again, again.intent.getStringExtra("startUrl"), start.getQueryParameter("username"));
        waitFor(decor, "user@localhost");
        waitFor(decor, "Projects");
        AccountModel current = ViewModels.getAccountManager().getCurrentAccount().get();
        assertEquals("user@localhost", current.getEmail());
        assertTrue(current.isOnline());
    }

    /** The user fills in the sign-in page, which redirects to the finish URL with a code. */
    private static void signIn(MainActivity activity, ShadowActivity.IntentForResult login, String page, String user)
            throws Exception {
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        Uri start = Uri.parse(login.intent.getStringExtra("startUrl"));
        Uri finish = Uri.parse(page);
        HttpURLConnection post = (HttpURLConnection) new URL(finish.getScheme() + "://" + finish.getAuthority()
                + finish.getPath()).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("response_type=code&client_id=" + start.getQueryParameter("client_id") + "&redirect_uri="
                    + Uri.encode(finish.getScheme() + "://" + finish.getAuthority() + "/oauthcomplete.aspx")
                    + "&username=" + Uri.encode(user) + "&password=secret").getBytes("UTF-8"));
        }
        assertEquals(302, post.getResponseCode());
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("url", post.getHeaderField("Location")));
    }

    private static void waitFor(View root, String text) throws InterruptedException {
        for (int i = 0; i < 300 && !shows(root, text); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(text, shows(root, text));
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
