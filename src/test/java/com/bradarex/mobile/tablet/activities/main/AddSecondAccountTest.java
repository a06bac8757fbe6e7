package com.bradarex.mobile.tablet.activities.main;

import static com.bradarex.mobile.testing.AppDriver.finishSignIn;
import static com.bradarex.mobile.testing.AppDriver.shows;
import static com.bradarex.mobile.testing.AppDriver.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.widget.ExpandableListView;

import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.tablet.R;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Add a second account and switch: signed in to one account on a tablet, the user opens the side bar, taps "Add
 * account", signs in to a second account (another company's server) and then switches between the two from the
 * side bar's account list; the side bar's header names the current account and lists its folders.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp")
public class AddSecondAccountTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer first;
    private LocalApiServer second;

    @After
    public void tearDown() {
        if (first != null) {
            first.stop();
        }
        if (second != null) {
            second.stop();
        }
    }

    @Test
    public void addsASecondAccountAndSwitchesBetweenThem() throws Exception {
        File one = folder.newFolder("first");
        File two = folder.newFolder("second");
        first = new LocalApiServer(one, 0).start();
        second = new LocalApiServer(two, 0, "second", "other@localhost", "Other", "Person", "Second").start();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, first, "user@localhost");
        assertCurrent(activity, "user@localhost", "first", "second");

        // The side bar offers adding an account; its login signs in the second user.
        click(openAccountList(activity), "Add account");
        idle(10);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the login screen opens", login);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        finishSignIn(activity, login, second, "other@localhost");
        assertCurrent(activity, "other@localhost", "second", "first");

        // Both accounts are kept; picking one from the account list opens it.
        click(openAccountList(activity), "user@localhost");
        assertCurrent(activity, "user@localhost", "first", "second");
        click(openAccountList(activity), "other@localhost");
        assertCurrent(activity, "other@localhost", "second", "first");
        assertEquals(2, ViewModels.getAccountManager().getAccountStore().getAccounts().length);
    }

    /** The side bar's header names the account and its folders are listed, and not the other account's. */
    private static void assertCurrent(MainActivity activity, String user, String folder, String otherFolder)
            throws Exception {
        for (int i = 0; i < 300 && !isCurrent(user); i++) {
            idle(1);
        }
        ExpandableListView list = null;
        for (int i = 0; i < 300; i++) {
            idle(1);
            list = openAccountList(activity);
            if (list != null && shows(list.getChildAt(0), user) && shows(list, folder)) {
                break;
            }
        }
        View header = list.getChildAt(0);
        assertTrue(shows(header, user));
        assertTrue(shows(activity.findViewById(R.id.accountList), folder));
        assertFalse(shows(activity.findViewById(R.id.accountList), otherFolder));
        assertTrue(isCurrent(user));
        assertEquals(user, ServiceLocator2.getAccountStore()
                .findAccount(ServiceLocator2.getSelectedItemStore().getCurrentUserId()).getEmail());
    }

    private static boolean isCurrent(String user) {
        AccountModel current = ViewModels.getAccountManager().getCurrentAccount().get();
        return current != null && user.equals(current.getEmail());
    }

    /** Swipes the side bar open and expands the account group. */
    private static ExpandableListView openAccountList(MainActivity activity) throws InterruptedException {
        ((SlidingPaneLayout) activity.findViewById(R.id.sliding_pane_layout)).openPane();
        idle(3);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.accountList);
        if (list == null) {
            return null;
        }
        list.expandGroup(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1600);
        return list;
    }

    /** Taps the account group's row (a row without the menu cell) that shows the text. */
    private static void click(ExpandableListView list, String text) {
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.cell) == null && shows(row, text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("No account row " + text);
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }
}
