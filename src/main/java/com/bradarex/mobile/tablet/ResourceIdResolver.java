/*
 * Returns the large icon drawable id that FileIcons gives for a file name.
 */
package com.bradarex.mobile.tablet;

import android.content.Context;

import com.bradarex.mobile.view.FileIcons;

public class ResourceIdResolver {
	
	public static int getResourceId(Context context, String fileName) {
		return FileIcons.getLargeIcon(fileName);
	}
}
