package com.bradarex.mvvm.events;

import com.bradarex.mvvm.DateFormats;

/**
 * Posted on the event bus when the folder at the given uri must be reloaded.
 */
public class RefreshFolderMessage implements DateFormats.FormatMarker {
    public final String uri;

    public RefreshFolderMessage(String uri) {
        this.uri = uri;
    }
}
