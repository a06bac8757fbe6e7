/*
 * Event carrying one ProgressViewModel, set at construction and returned by getSettings; the class
 * only stores it.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.account2.ProgressViewModel;

public class SettingsMessage implements DateFormats.FormatMarker {

    private final ProgressViewModel settings;

    public SettingsMessage(ProgressViewModel settings) {
        this.settings = settings;
    }

    public ProgressViewModel getSettings() {
        return settings;
    }
}
