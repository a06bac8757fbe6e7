/*
 * Keeps one account's choice between two mutually exclusive home screen options, as two boolean
 * values that the UI can set. getInstance reuses one cached instance while the account id matches.
 * The constructor restores the stored choice into both flags. Listeners keep the flags opposite
 * each other and write the chosen key to preferences whenever a flag turns true.
 */
package com.bradarex.mvvm.dashboard;

import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Stores and restores the home screen selection per account.
 */
public class HomeScreenSettings implements DashboardSettings {

  private static final String PREF_NAME = "com.bradarex.mvvm.dashboard.HomeScreenSettings";
  private static final String DASHBOARD = "dashboard";
  private static final String LAST_FOLDER = "last_folder";

  /**
   * One shared instance, replaced rather than updated when another account is requested, so a
   * caller still holding the old instance's flags keeps writing under the old account's key.
   */
  private static HomeScreenSettings instance = null;

  private final MutableValue<Boolean> lastFolderFlag = new MutableValue<Boolean>(false);
  private final MutableValue<Boolean> dashboardFlag = new MutableValue<Boolean>(true);
  private AccountModel viewModel;
  /**
   * Registered on lastFolderFlag: when it turns true, the dashboard key is saved, and
   * dashboardFlag is always set to its opposite.
   */
  private final ValueListener<Boolean> dashboardListener = new ValueListener<Boolean>() {
    @Override
    public void onChanged(final Boolean newValue, final Boolean oldValue) {
      if (newValue) {
        saveSelection(DASHBOARD);
      }
      // ensure the state is consistent with the radio buttons
      dashboardFlag.set(!newValue);
    }
  };
  /**
   * Registered on dashboardFlag: when it turns true, the last_folder key is saved, and
   * lastFolderFlag is always set to its opposite.
   */
  private final ValueListener<Boolean> lastFolderListener = new ValueListener<Boolean>() {
    @Override
    public void onChanged(final Boolean newValue, final Boolean oldValue) {
      if (newValue) {
        saveSelection(LAST_FOLDER);
      }
      // ensure the state is consistent with the radio buttons
      lastFolderFlag.set(!newValue);
    }
  };

  /**
   * Returns a settings object for the given account.
   *
   * @param viewModel the account
   * @return the settings
   */
  public static DashboardSettings getInstance(final AccountModel viewModel) {
    // Ids are compared ignoring case, so ids that differ only in case reuse the cached instance.
    if (HomeScreenSettings.instance == null || !HomeScreenSettings.instance.viewModel.getId3()
        .equalsIgnoreCase(viewModel.getId3())) {
      HomeScreenSettings.instance = new HomeScreenSettings(viewModel);
    }
    return HomeScreenSettings.instance;
  }

  private HomeScreenSettings(final AccountModel viewModel) {
    this.viewModel = viewModel;
    // restore last selection
    final String selected = ServiceLocator2.getPreferences().loadString(PREF_NAME,
        getPreferenceKey(), LAST_FOLDER);
    // The stored value is read with last_folder as the default, so a first run takes the else
    // branch. Example: a stored dashboard value sets lastFolderFlag true and dashboardFlag false.
    if (selected != null && selected.equalsIgnoreCase(DASHBOARD)) {
      lastFolderFlag.set(true);
      dashboardFlag.set(false);
    } else {
      dashboardFlag.set(true);
      lastFolderFlag.set(false);
    }
    // mutually exclusive settable values - keep only one true
    lastFolderFlag.addListener(dashboardListener);
    // The listeners are added only after the restore above, so setting the initial values neither
    // saves a selection nor flips the other flag.
    dashboardFlag.addListener(lastFolderListener);
  }

  @Override
  public Settable<Boolean> getLastFolderState() {
    return lastFolderFlag;
  }

  @Override
  public Settable<Boolean> getDashboardState() {
    return dashboardFlag;
  }

  private void saveSelection(final String selected) {
    ServiceLocator2.getPreferences().saveString(PREF_NAME, getPreferenceKey(), selected);
  }

  private String getPreferenceKey() {
    // Example: account id abc gives abcDashSettings, so each account keeps its own choice under
    // the one preference name.
    return viewModel.getId3() + "DashSettings";
  }

}
