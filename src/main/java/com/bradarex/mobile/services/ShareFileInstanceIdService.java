/*
 * Reacts to a Firebase token refresh by making sure the app view model is initialized, then
 * refreshing the push service.
 */
package com.bradarex.mobile.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.bradarex.mvvm.app.AppViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;

public class ShareFileInstanceIdService extends FirebaseInstanceIdService
{
    private static final String TAG = ShareFileInstanceIdService.class.getSimpleName();

    /**
     *  Called when the token is refreshed
     */
    @Override
    public void onTokenRefresh()
    {
        // Nothing is initialized when no instance exists. Initialization runs only when an
        // instance is present but not yet initialized, and this component's name is passed as the
        // caller.
        if (AppViewModel.getInstance() != null && ! AppViewModel.getInstance().isInitialized())
        {
            AppViewModel.getInstance().initForComponent(this.getClass().getSimpleName());
        }

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Only whether a token is present gets logged, never its value.
        Log.d(TAG, "Refreshed token received: " + (refreshedToken != null));
        this.refreshServices();
    }

    private void refreshServices()
    {
        ServiceLocator2.getPushService().refresh();
    }
}
