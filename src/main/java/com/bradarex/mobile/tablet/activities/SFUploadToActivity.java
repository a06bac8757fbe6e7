/*
 * Upload entry point marked as non-internal. It records a launch with the Helper analytics label
 * on each resume and asks the superclass to check for recreation and finish. It closes itself when
 * a result for request code 4660 comes back cancelled.
 */
package com.bradarex.mobile.tablet.activities;

import android.app.Activity;
import android.content.Intent;

import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.activities.RecreationCheckMode;
import com.bradarex.mvvm.app.AppViewModel;

public class SFUploadToActivity extends SFGenericUploadToActivity{

	@Override
	protected boolean isInternalUpload() {
		return false;
	}

	@Override
	protected void onResumed() {
		Log2.debug("SFUploadToActivity", "onResume");
		super.onResumed();

		AppViewModel.getInstance().reportLaunch(AnalyticsLabel.Helper);
	}

	@Override
	protected RecreationCheckMode getRecreationCheckMode() {
		return RecreationCheckMode.CheckAndFinishActivity;
	}

	@Override
	protected boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = false;
		// Other request codes, and 4660 with any other result, go to the superclass.
		if ((requestCode == 4660) && (resultCode == Activity.RESULT_CANCELED)) {
            Log2.debug("SFUploadToActivity", "Login was canceled... closing UploadActivity !!!");
            finish();
            handled = true;
        } else {
            handled = super.handleActivityResult(requestCode, resultCode, data);
        }
		return handled;
	}

}
