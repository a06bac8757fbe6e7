/*
 * Marker naming which MediaSource to pick from, plus an includeDefault flag; both fields are
 * final.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;

public class PickMediaNavigation implements DateFormats.FormatMarker {
    public enum MediaSource {
        GALLERY,
        STANDARD,
        CAMERA,
        PHOTO,
        VIDEO
    }

    public final MediaSource source;
    public final boolean includeDefault;

    /**
     * The one-argument form leaves includeDefault false.
     */
    public PickMediaNavigation(MediaSource source) {
        this.source = source;
        this.includeDefault = false;
    }

    public PickMediaNavigation(MediaSource source, boolean includeDefault){
        this.source = source;
        this.includeDefault = includeDefault;
    }
}
