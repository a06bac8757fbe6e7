package com.bradarex.mvvm.dashboard;

import com.bradarex.mvvm.DateFormats;

/**
 * Observes events of the dash board.
 */
public interface DashboardObserver extends DateFormats {

  public static enum DashboardScreen {
    DASHBOARD
  }

  /**
   * OPEN_ITEM counts an item opened from the dashboard. OPEN means the dashboard itself opened,
   * and it is the only action that can trigger the help.
   */
  public static enum ClickAction {
    OPEN_ITEM,
    OPEN
  }

  public static enum HelpTarget {
    HOMESCREEN_HELP
  }

  /**
   * A dash board event.
   *
   * @param form        the screen item
   * @param clickAction the click action
   */
  void onEvent(DashboardScreen form, ClickAction clickAction);

  /** Same as {@link #onEvent(DashboardScreen, ClickAction)}. */
  default void track(DashboardScreen form, ClickAction clickAction) {
    onEvent(form, clickAction);
  }

}
