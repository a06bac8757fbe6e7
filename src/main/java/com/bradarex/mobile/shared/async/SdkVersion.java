package com.bradarex.mobile.shared.async;

import android.os.Build;

/**
 * Wraps the static SDK_INT read behind a method callers can use.
 */
public class SdkVersion {
	
	/**
	 * Return the current SDK version. 
	 */
	public static int getSdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}
}
