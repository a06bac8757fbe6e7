/*
 * Application class that sets up the app view model in its constructor, installs MultiDex when the
 * base context is attached, and logs the process id on creation before handing off to the base
 * class.
 */
package com.bradarex.mobile.tablet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.View;

import com.pelvaro.mdx.sdk.MDXProvider;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.SFApp;
import com.bradarex.mvvm.app.AppViewModel;

public class SFApplication extends SFApp {
	
	public SFApplication() {
		AppViewModel.init(this);
	}
	
	private static final String LOG_TAG = SFApplication.class.getSimpleName();

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(base);
	}

	@Override
	public void onAppCreate() 
	{
		Log.d(LOG_TAG, "SFApplication Created PID#: " + android.os.Process.myPid());		
		super.onAppCreate();
	}
	
    public View getAppSpecificView(Context context) {
	    return null;
    }

    public Drawable getAppSpecificDrawable(Context context) {
	    return null;
    }

    public void onTransitionToManaged(final Context context) 
	{
		Log2.warn(LOG_TAG, "App transition to managed, deleting all data");
		// The wipe runs on a new thread, so this method returns before the data is deleted.
		new Thread(new Runnable() {   
            @Override
            public void run() {
				MDXProvider.wipeData(context);
            }
        }).start();
    }
}
