/*
 * Pairs an AccountModel with the MenuItem to open, both final, as a FormatMarker; MenuItem lists
 * three screens.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ay.AccountModel;

public class SideMenuNavigation implements DateFormats.FormatMarker {
    public enum MenuItem {
    	ACCOUNT_SETTINGS,
        QUEUE,
        HELP_FEEDBACK
    }

    public final AccountModel context;
    public final MenuItem screen;

    public SideMenuNavigation(AccountModel context, MenuItem screen) {
        this.context = context;
        this.screen = screen;
    }
}
