/*
 * Shared permission plumbing for subclasses such as StoragePermissions. It provides a grant check
 * for both external-storage permissions, a dialog whose Settings button opens this app's system
 * details page, and a check that treats empty result arrays as a denial needing that dialog;
 * Android delivers empty arrays when a request is cancelled.
 */
package com.bradarex.mobile.fileactions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;

public abstract class PermissionHelperBase {
    protected static void openAppSettings(final Activity activity) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // Request code 7 is how the activity recognises the return from the settings screen in
        // onActivityResult.
        activity.startActivityForResult(i, 7);
    }

    /**
     * Returns true, after showing the settings dialog, only when both arrays are empty; callers
     * then skip reading the arrays.
     */
    protected static boolean handleEmptyPermissionResult(
            final Activity activity, DialogInterface.OnClickListener cancelListener, DialogInterface.OnCancelListener onCancelListener, String[] permissions, int[] grantResults) {
        boolean ret = false;
        if (permissions.length <= 0 && grantResults.length <= 0) {
            // If request is cancelled, the result arrays are empty.
            ret = true;
            String strErrMsg = activity.getString(R.string.strStorageDenyPermissionMessage);
            showSettingsDialog(activity, activity.getString(R.string.strStorageDenyPermissionTitle), strErrMsg, R.drawable.permissions_alert_icon, cancelListener, onCancelListener);
        }
        return ret;
    }

    /**
     * The positive Settings button opens the app's settings page; the Got it label, cancelListener
     * and onCancelListener are handed to UiUtils.showDialogWithCancel for the dialog's other
     * outcomes.
     */
    public static void showSettingsDialog(final Activity activity, String strTitle, String strErrMsg, int iconResId, DialogInterface.OnClickListener cancelListener, DialogInterface.OnCancelListener onCancelListener) {
        UiUtils.showDialogWithCancel(activity, strTitle,
                strErrMsg, iconResId, activity.getString(R.string.strSettings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(activity);
                    }
                }, activity.getString(R.string.strGotIt), cancelListener, onCancelListener);
    }


    /**
     * True only when both read and write are granted; if either is missing the result is false.
     */
    public static boolean hasStoragePermissions(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }
}
