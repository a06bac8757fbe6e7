package com.bradarex.mobile.mdxaccess;

import android.app.Application;

import com.bradarex.mobile.data.access.UserRepositoryImpl;
import com.bradarex.mvvm.ViewModels;

/**
 * UserRepositoryImpl class extension for MDX app.
 */
public class SessionDataAccess extends UserRepositoryImpl {

  public SessionDataAccess(Application context) {
    super(context);
  }

  /**
   * Deletes the user, then touches the sync state of the file cache.
   *
   * @return the result of the base deletion
   */
  @Override
  @Deprecated
  public boolean deleteUser(String userName) {
    // The base deletion runs first, and its result is returned unchanged; the file cache sync
    // state is read afterwards, whatever that result is.
    boolean result = super.deleteUser(userName);

    refreshSession();

    return result;
  }

  private void refreshSession() {
    ViewModels.getAccountManager().getFileCache().getSyncState();
  }
}
