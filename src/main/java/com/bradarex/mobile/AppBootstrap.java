package com.bradarex.mobile;

import android.app.Application;

public class AppBootstrap {
    /**
     * Sets up the process-wide stores that need the application, such as the device id store.
     */
    public static void init(Application application){
        DeviceIdStore.init(application);
    }
}
