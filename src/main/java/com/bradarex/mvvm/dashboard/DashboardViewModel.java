/*
 * Presents a dashboard folder as a fixed item in a folder list. It keeps the account and folder
 * behaviour of ProviderFolderViewModel, but it has no title and can't be selected, opened, copied,
 * uploaded to, or have child items deleted.
 */
package com.bradarex.mvvm.dashboard;

import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.bradarex.mvvm.itemviewmodel2.ProviderFolderViewModel;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * The view model of the dash board folder.
 */
public class DashboardViewModel extends ProviderFolderViewModel implements DashboardItem {

  /**
   * Starts false, and getNoteEnabled hands this same object to whatever binds to it.
   */
  public ConstantValue<Boolean> helpVisible = new ConstantValue<Boolean>(false);

  public DashboardViewModel(final AccountModel account, final SFFolder sfFolder) {
    super(account, sfFolder);
  }

  @Override
  public int getSortIndex() {
    // The sort position is whatever the app resources return for the dashboard navigation section,
    // so the order changes only if that lookup changes.
    return ServiceLocator2.getAppResources().getSectionIcon(AppResources.NavigationSection.DASHBOARD);
  }

  @Override
  public String getTitle() {
    return null;
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

  @Override
  protected boolean canCopy() {
    return false;
  }

  @Override
  public boolean canUpload() {
    return false;
  }

  @Override
  public boolean isOpenable() {
    return false;
  }

  @Override
  protected boolean canDeleteChildItems() {
    return false;
  }

  @Override
  public Observable<Boolean> getNoteEnabled() {
    return helpVisible;
  }

}
