/*
 * Supplies one process-wide settings object and reports a log level from a shared flag: V when
 * AppUtils.loggingEnabled is true, otherwise D.
 */
package com.bradarex.mobile.settings;

import android.content.Context;

import com.bradarex.callbacks.LevelCallback;
import com.bradarex.core.log.LogLevel;
import com.bradarex.mobile.fileactions.AppUtils;

public class AppSettings implements LevelCallback
{
	// the only instance of this app settings
	private static AppSettings instance;
	private static final Object LOCK = new Object();

	// app context
	private Context context;

	// singleton accessor
	public static AppSettings getInstance( Context context )
	{
		synchronized( LOCK )
		{
			if( instance == null )
			{
				// Only the first caller's context is kept; contexts passed on later calls are
				// ignored.
				instance = new AppSettings( context );
			}
		}
		return instance;
	}

	// power of singleton, hidden constructor
	protected AppSettings( Context context )
	{
		this.context = context;
	}

	/**
	 * Does nothing, so a level passed in changes no state.
	 */
	@Override
	public void accept(LogLevel logLevel) {

	}

	public LogLevel getMode() {
		return AppUtils.loggingEnabled ? LogLevel.V : LogLevel.D;
	}
}
