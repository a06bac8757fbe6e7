/*
 * Marker interface that gives media controllers the DateFormats members.
 */
package com.bradarex.mvvm.playback;

import com.bradarex.mvvm.DateFormats;

public interface MediaController extends DateFormats {

}
