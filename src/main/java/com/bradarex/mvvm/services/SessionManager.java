package com.bradarex.mvvm.services;

import android.app.Activity;

/**
 * HelpAndFeedbackService provides this through getWorkflowService in ServiceLocator3.
 */
public interface SessionManager {
    void showLicenses(Activity activity);
    void openPdf(int resId, String activityTitle, Activity parent );
    void showEula(Activity activity);

    String getAccountId();
    String getAccessToken();
           String getAccountName();

    boolean isLoggedIn();
}
