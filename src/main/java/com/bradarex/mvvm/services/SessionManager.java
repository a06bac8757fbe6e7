package com.bradarex.mvvm.services;

import android.app.Activity;

/**
 * HelpAndFeedbackService provides this through getWorkflowService in ServiceLocator3.
 */
public interface SessionManager {
    void showLicenses(Activity activity);
    void showRawDocument(int resId, String activityTitle, Activity parent );
    void showEusa(Activity activity);

    String getAppVersion();
    String getAppName();
           String getCopyright();

    boolean isUserGuideAvailable();
}
