package com.bradarex.mobile.action;

import android.app.Activity;
import android.content.Intent;

/*
 * <h1>Activity Result Action Interface</h1>
 *
 * <p>
 *     Represents an action which may result in an activity being started for a result.
 */
public interface ActivityResultAction extends Action {
    /*
     * Handle a result from an activity.
     * @param activity Activity which has reported result
     * @param requestCode Request code set by action
     * @param resultCode The result set by the activity
     * @param data Result data (if any)
     * @return Result object or null
     */
    ActionResult handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
