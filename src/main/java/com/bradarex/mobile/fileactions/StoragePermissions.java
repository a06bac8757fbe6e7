/*
 * Drives the runtime request for external-storage read and write access. requestStoragePermissions
 * lists whichever of the two is missing, then either requests them at once or, when Android says a
 * rationale is due, shows an explanation dialog whose button makes the request; both paths use
 * request code 2. The activity must pass the matching result to onStoragePermissionResult, which
 * reports whether nothing was denied and otherwise shows the settings dialog from
 * PermissionHelperBase.
 */
package com.bradarex.mobile.fileactions;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;

import java.util.ArrayList;
import java.util.List;

public final class StoragePermissions extends PermissionHelperBase {
    /*
     * Requests the missing storage permissions, first showing an explanation dialog when the system
     * asks for one. Returns true if a request or an explanation was started.
     */
    public static boolean requestStoragePermissions(final Activity activity) {
        final List<String> permissionsToRequest = new ArrayList<>();
        boolean permissionsRequested = false;

        // With both permissions already granted, nothing is shown or requested and false is
        // returned.
        if (!hasStoragePermissions(activity)) {

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // shouldShowRequestPermissionRationale is true after an earlier denial that did not
            // block further prompts, so the explanation appears only on a repeat request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                permissionsRequested = true;

                UiUtils.showDialogWithCancel(activity, activity.getString(R.string.strStoragePermissionRationaleTitle),
                        activity.getString(R.string.strStoragePermissionRationale),
                        R.drawable.permissions_alert_icon, activity.getString(R.string.strGotIt), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // permissionsToRequest is final so this click handler can send the
                                // same list later; request code 2 matches the direct path, so one
                                // result handler serves both.
                                ActivityCompat.requestPermissions(activity,
                                        permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                                        2);
                            }
                        }, null, null, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                // Dismissing the explanation finishes the activity instead of
                                // requesting.
                                activity.finish();
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity,
                        permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                        2);
                permissionsRequested = true;
            }
        }
        return permissionsRequested;

    }

    /**
     * Returns true only when no storage permission in the result was denied. Empty arrays are
     * handled by the base-class dialog and give false. A permission absent from the arrays counts
     * as not denied, so a result that lists only WRITE, granted, returns true. Any denial shows
     * the settings dialog and returns false.
     */
    public static boolean onStoragePermissionResult(final Activity activity,
                                                    DialogInterface.OnClickListener cancelListener, DialogInterface.OnCancelListener onCancelListener, String[] permissions, int[] grantResults) {
        boolean ret = false;
        boolean bPermissionGiven = false;
        // If request is cancelled, the result arrays are empty.
        if (!handleEmptyPermissionResult(activity, cancelListener, onCancelListener, permissions, grantResults)) {
            // An index stays -1 for a permission not in this result; the grantResults lookups
            // expect that array to be at least as long as permissions, as Android delivers them.
            int readPermissionIndex = -1, writePermissionIndex = -1;
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                    readPermissionIndex = i;
                else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    writePermissionIndex = i;
            }

            boolean writePermissionDenied =
                    (writePermissionIndex != -1) &&
                            (grantResults[writePermissionIndex] != PackageManager.PERMISSION_GRANTED);
            boolean readPermissionDenied =
                    (readPermissionIndex != -1) &&
                            grantResults[readPermissionIndex] != PackageManager.PERMISSION_GRANTED;
            boolean mainCondition =
                    !writePermissionDenied &&
                            !readPermissionDenied;
            if (mainCondition) {
                bPermissionGiven = true;
            } else {
                String strErrMsg = activity.getString(R.string.strStorageDenyPermissionMessage);
                showSettingsDialog(activity, activity.getString(R.string.strStorageDenyPermissionTitle), strErrMsg, R.drawable.permissions_alert_icon, cancelListener, onCancelListener);
            }
            ret = bPermissionGiven;
        }
        return ret;
    }

}
