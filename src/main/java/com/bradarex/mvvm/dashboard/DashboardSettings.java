package com.bradarex.mvvm.dashboard;

import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.DateFormats;

/**
 * Represents the dash board settings.
 */
public interface DashboardSettings extends DateFormats {

  /**
   * The last folder state.
   *
   * @return the last folder flag value
   */
  Settable<Boolean> getLastFolderState();

  /**
   * The dash board state.
   *
   * @return the dashboard state value
   */
  Settable<Boolean> getDashboardState();

  /** Same as {@link #getLastFolderState()}. */
  default Settable<Boolean> lastFolderEnabled() {
    return getLastFolderState();
  }

  /** Same as {@link #getDashboardState()}. */
  default Settable<Boolean> dashboardEnabled() {
    return getDashboardState();
  }
}
