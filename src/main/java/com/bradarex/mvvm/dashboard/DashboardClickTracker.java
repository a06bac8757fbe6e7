package com.bradarex.mvvm.dashboard;

import com.bradarex.mvvm.account.ShareDetailMessage;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * A click tracker for dash board events.
 * It counts the items opened from the dash board and, when the dash board
 * is opened after exactly seven item clicks, shows the home screen help once.
 */
public class DashboardClickTracker implements DashboardObserver {

  private static final String PREF_NAME = "com.bradarex.mobile.tablet.DashboardShardPreference";
  private static final String HELP_SHOWN = "DASH_HELP_SHOWN";
  private static final String CLICK_COUNT = "DASH_CLICKS";

  /**
   * Constructs a new dash board click tracker.
   */
  public DashboardClickTracker() {
    // empty
  }

  /**
   * Help is shown only when the dashboard opens with the count at exactly 7. Once HELP_SHOWN is
   * saved, counting stops. If clicks pass 7 first, an open at 8 or more never shows help.
   */
  @Override
  public void onEvent(final DashboardScreen screen, final ClickAction action) {
    // Both values live in shared preferences, so the count survives across tracker instances.
    final Boolean isShown = loadBoolean(HELP_SHOWN, false);
    int clicks = loadInt(CLICK_COUNT, 0);

    if (!isShown) {
      if (action == ClickAction.OPEN_ITEM) {
        ++clicks;
        saveInt(CLICK_COUNT, clicks);
      } else if (action == ClickAction.OPEN) {
        if (clicks == 7) {
          // show the home screen help
          ServiceLocator2.getEventBus().post(new ShareDetailMessage(HelpTarget.HOMESCREEN_HELP));
          saveBoolean(HELP_SHOWN, true);
        }
      }
    }
  }

  private void saveBoolean(final String key, final Boolean value) {
    ServiceLocator2.getPreferences().saveBoolean(PREF_NAME, key, value);
  }

  private Boolean loadBoolean(final String key, final Boolean deflt) {
    return ServiceLocator2.getPreferences().loadBoolean(PREF_NAME, key, deflt);
  }

  private int loadInt(final String key, final int deflt) {
    return ServiceLocator2.getPreferences().loadInt(PREF_NAME, key, deflt);
  }

  private void saveInt(final String key, final int value) {
    ServiceLocator2.getPreferences().saveInt(PREF_NAME, key, value);
  }

}
