/*
 * Sends screen views, events, timings and custom dimensions to Google Analytics through a single
 * Tracker built from trackingId in the constructor. initialize must run before getInstance, which
 * returns null until then. It also picks the tracking id from the logging flag before creating the
 * tracker, because the constructor reads the id. setSessionInfo starts a session and then reports
 * management type, connection type and session values. Each of these goes through setProperty as a
 * separate app-view hit with one custom dimension. endSession marks the hits that follow as ending
 * the session, and flush dispatches queued hits at once.
 */
package com.bradarex.mobile.tablet;

import android.content.Context;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.bradarex.analytics.AnalyticsAction;
import com.bradarex.analytics.AnalyticsCategory;
import com.bradarex.analytics.AnalyticsDimension;
import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.analytics.IAnalytics;
import com.bradarex.analytics.ManagementType;
import com.bradarex.analytics.NetworkType;
import com.bradarex.core.event.SessionInfoValues;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mvvm.ViewModels;

public class GoogleAnalyticsTracker implements IAnalytics {

    // Variables
    private static GoogleAnalyticsTracker instance = null;

    private final Context appContext;
    private Tracker tracker;
    private String startupPage = null;
    private String startupAction = null;
    private String startupLabel = null;

    /**
     * The constructor reads this value; initialize replaces it when logging is disabled.
     */
    private static String trackingId = "UA-XXXXXXXX-1";

    public static void initialize(Context applicationContext){
    	if(!AppUtils.loggingEnabled) {
    		trackingId = "UA-XXXXXXXX-2";
    	}
        // Each call replaces the singleton with a new tracker.
        instance = new GoogleAnalyticsTracker(applicationContext);
    }

    public static GoogleAnalyticsTracker getInstance(){
        return instance;
    }

    // Singleton tracker: use getInstance
    public GoogleAnalyticsTracker(Context applicationContext) {
        // The tracking id is fixed here, so later changes to trackingId do not affect this
        // tracker.
        tracker = GoogleAnalytics.getInstance(applicationContext).getTracker(trackingId);
        this.appContext = applicationContext;
    }

    @Override
    public void trackScreen(String pageName) {
        Log2.debug("SFGoogleAnalytics", "sendPage: " + pageName.toString());

        // A screen name set on the tracker stays in place for the hits that follow, not only for
        // this app view.
        tracker.set(Fields.SCREEN_NAME, pageName.toString());
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void trackEventFlagged(AnalyticsCategory category, AnalyticsAction action, AnalyticsLabel label, long value, boolean flag) {
        // A null label becomes "(none)" before it is forwarded.
        trackLabelEvent(category, action, label == null ? "(none)" : label.toString(), value, flag);
    }

    @Override
    public void trackLabelEvent(AnalyticsCategory category, AnalyticsAction action, String label, long value, boolean flag) {
        Log2.debug("SFGoogleAnalytics", "sendEvent: " + category.toString() + " / " + action.toString() + " / " + label + " / " + value + " / " + flag);

        // The flag appears only in the debug log; the hit carries category, action, label and
        // value.
        tracker.send(MapBuilder.createEvent(category.toString(), action.toString(), label.toString(), value).build());
    }

    @Override
    public void trackEventWithInfo(AnalyticsCategory category, AnalyticsAction action, String label, SessionInfoValues si) {
        // Sends an event with value 0 whose custom dimensions come from si, with a fixed app type
        // of "file_ext". si must be non-null.
        tracker.send(MapBuilder
                .createAppView()
                .createEvent(category.toString(), action.toString(), label, 0L)
                .set(Fields.customDimension(AnalyticsDimension.Subdomain.getCode()), si.subdomain)
                .set(Fields.customDimension(AnalyticsDimension.AppType.getCode()), "file_ext")
                .set(Fields.customDimension(AnalyticsDimension.ApiCp.getCode()), si.apiCp)
                .set(Fields.customDimension(AnalyticsDimension.AppCp.getCode()), si.appCp)
                .set(Fields.customDimension(AnalyticsDimension.PlanTrack.getCode()), si.planTrack)
                .set(Fields.customDimension(AnalyticsDimension.AccountId.getCode()), si.accountId)
                .set(Fields.customDimension(AnalyticsDimension.UserId.getCode()), si.userId)
                .build());
    }

    @Override
    public void trackEvent(AnalyticsCategory category, AnalyticsAction action, AnalyticsLabel label, long value) {
        // Despite the method name, this sends a timing hit: value is the interval, action is the
        // timing name and label is the timing label. label must be non-null here, unlike in
        // trackEventFlagged.
        Log2.debug("SFGoogleAnalytics", "sendTiming: " + category.toString() + " / " + action.toString() + " / " + label.toString() + " / " + value);

        tracker.send(MapBuilder.createTiming(category.toString(), value, action.toString(), label.toString()).build());
    }


    @Override
    public void setProperty(AnalyticsDimension dimension, String property) {
        Log2.debug("SFGoogleAnalytics", "setSessionInfo: " + dimension.toString() + "(" + property + ")");
        // Each property goes out immediately as its own app-view hit, with the value stored at the
        // dimension's index.
        tracker.send(MapBuilder
                .createAppView()
                .set(Fields.customDimension(dimension.getCode()), property).build());
    }

    @Override
    public void setSessionInfo(SessionInfoValues si) {
        Log2.debug("SFGoogleAnalytics", "startSession");
        // The start control is set before the property hits below, so the first of them opens the
        // new session.
        tracker.set(Fields.SESSION_CONTROL, "start");

        setProperty(AnalyticsDimension.ManagementType, appStoreType().toString());

        reportConnectionType();

        if (si != null) {
            if (si.appCp != null) { setProperty(AnalyticsDimension.AppCp, si.appCp); }
            if (si.apiCp != null) { setProperty(AnalyticsDimension.ApiCp, si.apiCp); }
            if (si.subdomain != null) { setProperty(AnalyticsDimension.Subdomain, si.subdomain); }
            if (si.planTrack != null) { setProperty(AnalyticsDimension.PlanTrack, si.planTrack); }
            // Plan type is sent whenever si is present, as "trial" or "paid" from the trial flag;
            // the other values are sent only when non-null.
            setProperty(AnalyticsDimension.PlanType, (si.trial ? "trial" : "paid"));

            if (si.accountId != null) { setProperty(AnalyticsDimension.AccountId, si.accountId); }
            if (si.userId != null) { setProperty(AnalyticsDimension.UserId, si.userId); }
        }
    }

    /**
     * Compares the base package name without regard to case; any package not matched falls back to
     * APPSTORE.
     */
    private ManagementType appStoreType() {
        if (AppUtils.basePackage.equalsIgnoreCase("com.bradarex.mobile.tablet.mdm")) {
            return ManagementType.MDM;
        } else if (AppUtils.basePackage.equalsIgnoreCase("com.bradarex.mobile.tablet.mdx")){
            return ManagementType.MDX;

        } else if (AppUtils.basePackage.equalsIgnoreCase("com.bradarex.xenmobile")){
             return ManagementType.MDX_PLAYSTORE;
        }
        else return ManagementType.APPSTORE;
    }

    @Override
    public void endSession() {
        Log2.debug("SFGoogleAnalytics", "stopSession");
        tracker.set(Fields.SESSION_CONTROL, "end");
    }

    private void reportConnectionType(){
        // Defaults to offline, and the Wi-Fi state is checked only when connected.
        String networkType = NetworkType.OFFLINE.toString();

        boolean connected = ViewModels.getConnectionState().isConnected().getValue();
        if (connected) {
            boolean wifi = ViewModels.getConnectionState().isWifi().getValue();
            networkType = wifi ? NetworkType.WIFI.toString() : NetworkType.CELLULAR.toString();
        }

        setProperty(AnalyticsDimension.Connection, networkType);
    }

    @Override
    public void flush() {
        // Pushes locally stored hits now instead of waiting for the periodic dispatch.
        GAServiceManager.getInstance().dispatchLocalHits();
    }
}
