/*
 * Answers NetworkStatus queries from the held context's resources: isConnected reports a landscape
 * orientation and getRetryDelay reads a dimension as pixels.
 */
package com.bradarex.mvvm.services.device;

import android.content.Context;

import com.bradarex.mvvm.services.NetworkStatus;

/**
 * This is device configuration flags
 *
 */
public class DeviceDisplay implements NetworkStatus {

    private final Context context;

    public DeviceDisplay(Context context) {
        this.context = context;
    }

    @Override
    public boolean isConnected() {
        android.content.res.Configuration config = context.getResources().getConfiguration();
        return config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public int getRetryDelay(int key) {
        // The key must be a dimension resource id, and the value comes back converted to pixels.
        return context.getResources().getDimensionPixelSize(key);
    }

}
