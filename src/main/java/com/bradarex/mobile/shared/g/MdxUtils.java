/*
 * Checks whether the app is MDX-wrapped and handles how an activity leaves when no network is
 * available. showOfflineDialog either asks the user first through a non-cancelable dialog or quits
 * at once, and both paths end in finishNoNetwork.
 */
package com.bradarex.mobile.shared.g;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvaro.mdx.sdk.MDXProvider;
import com.bradarex.mobile.shared.AppResources;

public class MdxUtils {

    public static boolean isAppWrapped(Context context) {
        return MDXProvider.isThisAppWrapped(context);
    }

    public static boolean isWrappedWithUser(Context context) {
        // Being wrapped is not enough: the wrapper must also report a non-empty user name.
        return MDXProvider.isThisAppWrapped(context) &&
                !TextUtils.isEmpty(MDXProvider.getUserName(context));
    }

    public static void showOfflineDialog(final Activity activity, boolean disconnect) {

        if (disconnect) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(AppResources.Strings.mdx_quit_offline_title);
            alert.setMessage(activity.getResources().getString(AppResources.Strings.mdx_quit_offline_message));
            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishNoNetwork(activity);
                }
            });
            // Back and outside taps cannot dismiss the dialog, so OK is the only way out and the
            // activity always finishes.
            alert.setCancelable(false);
            alert.create().show();
        } else {
            finishNoNetwork(activity);
        }
    }

    private static void finishNoNetwork(Activity activity) {
        Toast.makeText(activity, AppResources.Strings.mdx_no_network_available, Toast.LENGTH_SHORT).show();
        // The caller receives RESULT_FIRST_USER together with a new Intent copied from the one
        // that started this activity.
        activity.setResult(Activity.RESULT_FIRST_USER, new Intent(activity.getIntent()));
        activity.finish();
    }
}
