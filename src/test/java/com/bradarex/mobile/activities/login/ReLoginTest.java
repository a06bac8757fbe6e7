package com.bradarex.mobile.activities.login;

import static com.bradarex.mobile.testing.AppDriver.finishSignIn;
import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;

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

import java.io.File;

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
        signIn(activity, server);
        assertTrue(waitFor(decor, "Projects"));

        // The token expires; pulling the folder list to refresh meets the refusal, and the renewal is refused too.
        server.expireTokens();
        ((SwipeRefreshLayout.OnRefreshListener) activity.getFragmentManager().findFragmentByTag("MAIN_VIEW_FRAG"))
                .onRefresh();
        assertTrue(waitFor(decor, "No account"));

        // Picking the account from the list sends the user to the login screen of that user's server.
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.accountList);
        list.expandGroup(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1600);
        assertTrue(shows(list.getChildAt(1), "user@localhost"));
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult again = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), again.intent.getComponent().getClassName());
        Uri start = Uri.parse(again.intent.getStringExtra("startUrl"));
        assertEquals(server.getPort(), start.getPort());
        assertEquals("user@localhost", start.getQueryParameter("username"));

        finishSignIn(activity, again, server, start.getQueryParameter("username"));
        assertTrue(waitFor(decor, "user@localhost"));
        com.bradarex.mobile.testing.AppDriver.openHome(activity);
        assertTrue(waitFor(decor, "Projects"));
        AccountModel current = ViewModels.getAccountManager().getCurrentAccount().get();
        assertEquals("user@localhost", current.getEmail());
        assertTrue(current.isOnline());
    }
}
