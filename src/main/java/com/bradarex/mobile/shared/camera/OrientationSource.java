package com.bradarex.mobile.shared.camera;

/*
 * Provides the current screen orientation to the camera preview.
 */
public interface OrientationSource {
	/*
	 * Returns the current screen orientation.
	 */
	public int getDisplayRotation();
}
