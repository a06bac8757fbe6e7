/*
 * Application whose onCreate calls the onAppCreate hook after the platform's setup.
 */
package com.bradarex.mobile;

import android.app.Application;

public class SFApp extends Application{
    protected void onAppCreate(){}
    @Override
    public void onCreate() {
        super.onCreate();
        onAppCreate();
    }
}
