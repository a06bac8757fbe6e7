/*
 * Event carrying one Screen value out of three; its field is public and mutable.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;

public class ViewChangeMessage implements DateFormats.FormatMarker {

    public Screen screen;

    public ViewChangeMessage(Screen screen) {
        this.screen = screen;
    }

    public enum Screen {
        MAIN,
        ADD_USER, WORX_EDIT
    }
}
