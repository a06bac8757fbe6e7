/*
 * Checks on creation whether the activity is being recreated, using the mode from the overridable
 * getRecreationCheckMode (default CheckAndRestartApp). In restart mode, AppUtils decides whether a
 * restart is needed; if so, releasing resources clears the view models and starts MainActivity.
 * Finish mode only finishes the activity, and any other mode does nothing.
 */
package com.bradarex.mobile.activities;

import android.content.Intent;
import android.os.Bundle;

import com.bradarex.mobile.SFActivity;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;

public class SFAppRecreationCheckActivity extends SFActivity {

    private boolean restartNeeded = false;

    protected RecreationCheckMode getRecreationCheckMode() {
        return RecreationCheckMode.CheckAndRestartApp;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        super.onCreated(savedInstanceState);

        RecreationCheckMode mode = getRecreationCheckMode();
        if (mode == RecreationCheckMode.CheckAndRestartApp) {
            restartNeeded = AppUtils.finishAffinityOnRecreate(savedInstanceState, this);
        } else if (mode == RecreationCheckMode.CheckAndFinishActivity) {
            AppUtils.finishOnRecreate(savedInstanceState, this);
        }
    }

    @Override
    protected void onReleaseResources() {
        super.onReleaseResources();

        // The view models are cleared before MainActivity starts, so the new start does not reuse
        // their earlier state.
        if (restartNeeded) {
            // clear view models before restarting the app
            ViewModels.clearViewModels();
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
