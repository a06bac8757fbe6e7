/*
 * Sends analytics session and connection-change events, driven by activity lifecycle callbacks and
 * the connection state. A pause starts a five-minute idle timer, and a resume before it fires
 * cancels it so the session carries on. A resume with no timer pending resumes the session
 * instead. When the timer fires, the session ends and the background flag is set, which silences
 * both connection listeners until the next resume clears it.
 */
package com.bradarex.mobile.shared;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.analytics.Tracker2;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.SessionInfoValues;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;

import java.util.Timer;
import java.util.TimerTask;

public class GASessionTracker implements Application.ActivityLifecycleCallbacks {
    private SessionInfoValues session = null;
    private Timer idleTimer;

    private static GASessionTracker instance = null;

    private GASessionTracker() {
        // Field initializers run before this body, so both listener fields are already set when
        // they are registered here.
        ViewModels.getConnectionState().observeOnline().addListener(connectionListener);
        ViewModels.getConnectionState().observeWifi().addListener(cellularListener);
    }

    public static GASessionTracker getInstance() {
        if (instance == null) {
            instance = new GASessionTracker();
        }

        return instance;
    }

    /**
     * On an online change in the foreground, going online reports Wifi or Cellular from the
     * current wifi state, and going offline reports Offline.
     */
    private ValueListener<Boolean> connectionListener = (newValue, oldValue) -> {
        if (!ViewModels.getConnectionState().observeBackground().get()) {
            if (newValue) {
                if (ViewModels.getConnectionState().observeWifi().get()) {
                    Tracker2.sendAction(Event.ConnectionChanged, AnalyticsLabel.Wifi);
                } else {
                    Tracker2.sendAction(Event.ConnectionChanged, AnalyticsLabel.Cellular);
                }
            } else {
                Tracker2.sendAction(Event.ConnectionChanged, AnalyticsLabel.Offline);
            }
        }
    };

    /**
     * Wifi changes are reported only while in the foreground and online; offline changes are left
     * to the connection listener.
     */
    private ValueListener<Boolean> cellularListener = (newValue, oldValue) -> {
        if (!ViewModels.getConnectionState().observeBackground().get() && ViewModels.getConnectionState().observeOnline().get()) {
            if (newValue) {
                Tracker2.sendAction(Event.ConnectionChanged, AnalyticsLabel.Wifi);
            } else {
                Tracker2.sendAction(Event.ConnectionChanged, AnalyticsLabel.Cellular);
            }
        }
    };

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only one timer is kept, so a second pause before any resume leaves the first deadline in
        // place.
        if (idleTimer == null) {
            idleTimer = new Timer();
            // Up to 5 minutes between screens start new session
            idleTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    endSession();
                    // Clearing the field makes the next resume take the resumeSession path.
                    idleTimer = null;
                }
            }, 300 * 1000);
        }
        Log2.debug("GASessionTracker", "Activity " + activity.getClass().getSimpleName() + " paused.");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (idleTimer == null) {
            resumeSession();
        } else {
            idleTimer.cancel();
            idleTimer = null;
        }
        ViewModels.getConnectionState().observeBackground().set(false);
        Log2.debug("GASessionTracker", "Activity " + activity.getClass().getSimpleName() + " resumed.");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    public synchronized void startSession(AccountModel connector) {
        // With a null account the previous session values are kept, and the start is sent with
        // them, or with null after endSession.
        if (connector != null) {
            session = new SessionInfoValues(
                    OAuthConfig.defaultDomain,
                    connector.getPassword(),
                    connector.getDomain(),
                    connector.getPlanTrack2(),
                    connector.isFreeTrial(),
                    connector.getAccountId(),
                    connector.getId3());
        }
        Tracker2.sendStartWithSession(Event.Session, session, true);
    }

    public synchronized void endSession() {
        session = null;
        Tracker2.sendCurrentIf(Event.Session, true);
        ViewModels.getConnectionState().observeBackground().set(true);
    }

    public void resumeSession() {
        Tracker2.sendCurrentIf(Event.Session, true);
        // Sends the stored session, which is null after endSession until startSession is called
        // with an account.
        Tracker2.sendStartWithSession(Event.Session, session, true);
    }
}
