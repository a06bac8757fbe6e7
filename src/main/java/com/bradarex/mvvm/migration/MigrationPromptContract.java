/*
 * What a migration dialog must provide: its title, message, footer, positive button label and
 * click handling.
 */
package com.bradarex.mvvm.migration;

import com.bradarex.mvvm.DateFormats;

public interface MigrationPromptContract extends DateFormats {
    String getTitle();

    String getPositiveLabel();

    String getMessage();

    String getFooter();

    void onPositiveClick();
}
