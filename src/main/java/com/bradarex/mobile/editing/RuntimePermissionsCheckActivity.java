/*
 * Runs a RuntimePermissionsHelper check of the storage permissions when the activity is first
 * created, and finishes the activity when the helper reports a denial.
 */
package com.bradarex.mobile.editing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bradarex.mobile.SFActivity;

/**
 * Activity that checks the runtime permissions and closes itself when they are denied.
 */
@Deprecated
public class RuntimePermissionsCheckActivity extends SFActivity
    implements RuntimePermissionsHelper.PermissionsCallback {

  private RuntimePermissionsHelper permissionsHelper;

  public static void start(Activity activity) {
    activity.startActivity(new Intent(activity, RuntimePermissionsCheckActivity.class));
  }

  @Override
  protected void onCreateActivity(Bundle savedInstanceState) {
    super.onCreateActivity(savedInstanceState);
    this.permissionsHelper = new RuntimePermissionsHelper(this, this);
    // Checking only when there is no saved state keeps a recreated activity, for example after
    // rotation, from asking again.
    if (savedInstanceState == null) {
      permissionsHelper.checkAndRequest();
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    permissionsHelper.onRequestResult(requestCode, permissions, grantResults);
  }

  @Override
  protected boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    // Returns whether the helper consumed the result, which is true only for its settings-screen
    // request code.
    return permissionsHelper.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onPermissionsDenied() {
    // Closes only this activity. The helper's exit dialogs end the whole task through
    // finishAffinity.
    finish();
  }

}
