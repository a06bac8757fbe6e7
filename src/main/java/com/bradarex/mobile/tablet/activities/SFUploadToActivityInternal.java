/*
 * Marks uploads started through this activity as internal.
 */
package com.bradarex.mobile.tablet.activities;

public class SFUploadToActivityInternal extends SFGenericUploadToActivity{
	
	@Override
	protected boolean isInternalUpload() {
		return true;
	}
}
