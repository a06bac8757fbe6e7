/*
 * Records which of two share screens, the main screen or type selection, a holder stands for; the
 * constructor sets it and nothing here changes it.
 */
package com.bradarex.mvvm.sharing;

import com.bradarex.mvvm.DateFormats;

public class ShareScreenHolder implements DateFormats.FormatMarker {
    public enum ShareScreen {
        MAIN_SCREEN,
        TYPE_SELECTION
    }

    private ShareScreen screen;

    public ShareScreenHolder(ShareScreen screen) {
        this.screen = screen;
    }

    public ShareScreen getScreen() {
        return screen;
    }
}
