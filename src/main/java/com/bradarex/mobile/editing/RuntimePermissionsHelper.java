/*
 * Checks the storage permissions for an activity and turns each case where they end up missing
 * into a single onPermissionsDenied call. These cases are the initial check, the answer to the
 * permission request (code 2) and the return from the settings screen (code 7). Dialogs shown
 * while handling the request answer end the whole task through finishAffinity.
 */
package com.bradarex.mobile.editing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.bradarex.mobile.fileactions.StoragePermissions;

/**
 * Checks the storage permissions and reports a denial to its callback.
 **/
public class RuntimePermissionsHelper {

  private final Activity activity;
  private final PermissionsCallback callback;

  public interface PermissionsCallback {
    void onPermissionsDenied();
  }

  public RuntimePermissionsHelper(Activity activity, PermissionsCallback callback) {
    this.activity = activity;
    this.callback = callback;
  }

  public boolean checkAndRequest() {
    boolean hasAllPermissions = hasPermissions();
    // A false result from the initial check reports a denial at once, before any request answer
    // arrives.
    if (!hasAllPermissions) {
      notifyCallback();
    }
    return hasAllPermissions;
  }

  public boolean hasPermissions() {
    return StoragePermissions.requestStoragePermissions(activity);
  }

  public void onRequestResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 2: // storage permission request
        // A true return from the result handler is treated as a denial. The exit and cancel
        // listeners are passed for the dialogs it shows.
        if (StoragePermissions.onStoragePermissionResult(activity, exitClickListener, cancelListener,permissions, grantResults)) {
          notifyCallback();
        }
        break;
    }

  }

  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    boolean isHandled = false;
    switch (requestCode) {
      case 7: // return from the settings screen
        // Permissions are checked again because the user may have changed them in settings. Code 7
        // counts as handled whatever the outcome.
        if (!hasPermissions()) {
          notifyCallback();
        }
        isHandled = true;
        break;
    }
    return isHandled;
  }

  private void notifyCallback() {
    callback.onPermissionsDenied();
  }

  DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
    @Override
    public void onCancel(DialogInterface dialog) {
      exitApp();
    }
  };

  private DialogInterface.OnClickListener exitClickListener =
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          exitApp();
        }
      };

  private void exitApp() {
    activity.finishAffinity();
  }
}
