package com.bradarex.mobile;

import android.app.Application;

public class SFApp extends Application{
    protected void onAppInit(){}
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after the framework's Application setup, once per process start.
        onAppInit();
    }
}
