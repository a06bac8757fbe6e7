package com.bradarex.mobile.tablet.activities;

import com.bradarex.mobile.tablet.activities.main.MainCallbackHandler;
import com.bradarex.mobile.tablet.activities.main.MainEventHandler;

public class SFWorxEditUploadToActivityInternal extends SFUploadToActivityInternal {
	
	/**
	 * Supplies a MainEventHandler as the main helper for this internal upload.
	 */
	@Override
	protected MainCallbackHandler createMainHelper() {
		return new MainEventHandler(this);
	}

}
