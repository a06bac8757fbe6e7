/*
 * Immutable event carrying a DashboardObserver.HelpTarget in a public final field named shareItem.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.dashboard.DashboardObserver;

public class ShareDetailMessage implements DateFormats.FormatMarker {
    public final DashboardObserver.HelpTarget shareItem;

    public ShareDetailMessage(DashboardObserver.HelpTarget shareItem) {
        this.shareItem = shareItem;
    }
}
