package com.bradarex.mobile.tablet.activities;

import com.bradarex.mobile.tablet.activities.main.MainCallbackHandler;
import com.bradarex.mobile.tablet.activities.main.MainEventHandler;

public class SFWorxEditUploadToActivityInternal extends SFUploadToActivityInternal {
	
	/**
	 * Supplies a MainEventHandler as the editor for this internal upload.
	 */
	@Override
	protected MainCallbackHandler createEditor() {
		return new MainEventHandler(this);
	}

}
