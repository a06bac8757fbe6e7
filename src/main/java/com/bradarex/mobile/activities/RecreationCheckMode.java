package com.bradarex.mobile.activities;

/**
 * What SFAppRecreationCheckActivity does when the system recreates an activity: restart the app,
 * or finish just the activity.
 */
public enum RecreationCheckMode {
    CheckAndRestartApp,
    CheckAndFinishActivity
}
