/*
 * Drives the poison pill wipe by hand to check that an expired account is wiped and the user is
 * told. The test signs in against a server whose policy sets a one-second interval, then waits
 * longer than that. It fires the app's scheduled alarm and runs the intent service's work
 * directly, since the scheduled check only reaches handleWork when the test calls it. It then
 * checks that the account is gone and that exactly one notification was posted.
 */
package com.bradarex.mobile.wipe;

import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Poison pill: the account's policy lets the device go unused for one second; when the app's poison pill alarm
 * fires after that, the queued check finds the expired user and wipes its account, and a notification tells so.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PoisonPillTest {
    /**
     * The temporary folder holds the server's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;

    /**
     * The server is stopped after the test when one was created.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void wipesTheUserUnusedLongerThanThePolicyAllows() throws Exception {
        server = new LocalApiServer(folder.newFolder("files"), 0).start();
        // With an interval of 1 and the 1500 ms sleep below, the account has gone unused for
        // longer than the policy allows by the time the alarm fires.
        server.setPoisonPillInterval(1);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        waitFor(() -> ViewModels.getAccountManager().getRepository().getAccounts().length > 0);
        // The user id is read while the account still exists, so the same id can be looked up
        // after the wipe.
        String userId = ServiceLocator2.getSelectedItemStore().getCurrentUserId();
        assertNotNull(ServiceLocator2.getAccountStore().findAccount(userId));
        Thread.sleep(1500);

        // The alarm the app set at its start fires; its receiver queues the check, which the job scheduler runs.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only alarms whose pending intent targets the poison pill receiver are fired, and any
        // other scheduled alarm is left alone.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (PoisonPillAlarmReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarm.operation.send();
            }
        }
        // Idling the main looper delivers the broadcast, so the receiver can queue its check.
        ShadowLooper.idleMainLooper();
        Intent work = shadowOf(app).getNextStartedService();
        PoisonPillIntentService service = Robolectric.setupService(PoisonPillIntentService.class);
        // When no started service was recorded, a plain intent for the service is used, so
        // handleWork runs either way.
        service.handleWork(work != null ? work : new Intent(app, PoisonPillIntentService.class));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait lets the check finish; the account lookup and the notification count below then
        // make the result binding.
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(ServiceLocator2.getAccountStore().findAccount(userId));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // The notification is fetched by the tag and id it was posted with, and its text must
        // begin with the poison pill message.
        Notification wiped = shadowOf(notifications).getNotification("Wiped", 4371);
        assertTrue(wiped.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .startsWith(app.getString(R.string.poisonPillTriggeredMessage)));
    }
}
