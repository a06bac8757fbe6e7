/*
 * Helpers for common UI chores: building and showing alert dialogs, sizing a ListView to its
 * items, showing or hiding the soft keyboard, and finding the Activity behind a Context. The
 * public dialog methods differ only in dialog flavor, icon, cancel listener and cancelability. All
 * of them funnel into buildAppCompatDialog or buildPlatformDialog, which create and show the
 * dialog before returning it.
 */
package com.bradarex.mobile.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.tablet.R;

public class UiUtils {
    /**
     * Shows a dialog with the given title and message. A null positiveButton shows "OK", and a
     * null listener just dismisses the dialog.
     */
    public static android.support.v7.app.AlertDialog showDialog(Context context, String title, String message,
                                          String positiveButton, DialogInterface.OnClickListener positiveListener,
                                          String negativeButton, DialogInterface.OnClickListener negativeListener) {
        return buildAppCompatDialog(context, title, message, 0, positiveButton, positiveListener,
                negativeButton, negativeListener, null, true);
    }

    /**
     * Same contract as showDialog, but it uses the framework AlertDialog with its default theme
     * instead of the d4_AlertBuilderDialog style.
     */
    public static AlertDialog showPlatformDialog(Context context, String title, String message,
                                                 String positiveButton, DialogInterface.OnClickListener positiveListener,
                                                 String negativeButton, DialogInterface.OnClickListener negativeListener) {
        return buildPlatformDialog(context, title, message, 0, positiveButton, positiveListener,
                negativeButton, negativeListener, null, true);
    }

    /**
     * Passes cancelable false, so neither the back key nor a touch outside closes the dialog; only
     * a button dismisses it.
     */
    public static android.support.v7.app.AlertDialog showNonCancelableDialog(Context context, String title, String message,
                                                       String positiveButton, DialogInterface.OnClickListener positiveListener,
                                                       String negativeButton, DialogInterface.OnClickListener negativeListener) {
        return buildAppCompatDialog(context, title, message, 0, positiveButton, positiveListener,
                negativeButton, negativeListener, null, false);
    }

    /**
     * The later setCancelable(cancelable) call overrides the earlier setCancelable(true). A null
     * negative label leaves no negative button, a null listener is replaced by one that dismisses,
     * and icon 0 shows no icon. Because the dialog is shown here, context must be able to host a
     * window, such as an Activity.
     */
    private static android.support.v7.app.AlertDialog buildAppCompatDialog(Context context, String title, String message,
                                         int icon, String positiveButton, DialogInterface.OnClickListener positiveListener,
                                         String negativeButton, DialogInterface.OnClickListener negativeListener,
                                         DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.d4_AlertBuilderDialog)
                .setMessage(message)
                .setCancelable(true)
                .setIcon(icon)
                .setPositiveButton(positiveButton == null ? context.getString(R.string.strOK) :
                        positiveButton,positiveListener == null ? createDismissListener() :
                        positiveListener)
                .setNegativeButton(negativeButton == null ? null : negativeButton,
                        negativeListener == null ? createDismissListener() : negativeListener)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener);

        if (title != null) {
            builder.setTitle(title);
        }

        android.support.v7.app.AlertDialog dlg = builder.create();
        dlg.show();

        return dlg;
    }

    /**
     * Mirrors buildAppCompatDialog step for step, but uses android.app.AlertDialog without a
     * custom style. A change to one usually needs the same change in the other.
     */
    private static AlertDialog buildPlatformDialog(Context context, String title, String message,
                                                   int icon, String positiveButton, DialogInterface.OnClickListener positiveListener,
                                                   String negativeButton, DialogInterface.OnClickListener negativeListener,
                                                   DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(true)
                .setIcon(icon)
                .setPositiveButton(positiveButton == null ? context.getString(R.string.strOK) :
                        positiveButton,positiveListener == null ? createDismissListener() :
                        positiveListener)
                .setNegativeButton(negativeButton == null ? null : negativeButton, negativeListener == null ? createDismissListener() : negativeListener)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener);

        if (title != null) {
            builder.setTitle(title);
        }

        AlertDialog dlg = builder.create();
        dlg.show();

        return dlg;
    }

    /**
     * The only public entry that takes an icon and a cancel listener. The listener runs when the
     * dialog is cancelled by the back key or an outside touch, not on button clicks.
     */
    public static android.support.v7.app.AlertDialog showDialogWithCancel(Context context, String title, String message, int icon,
                                                    String positiveButton, DialogInterface.OnClickListener positiveListener, String negativeButton,
                                                    DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener)
    {
        return buildAppCompatDialog(context, title, message, icon, positiveButton, positiveListener,
                negativeButton, negativeListener, cancelListener, true);
    }

    /**
     * Returns a new listener on each call; it just dismisses the dialog that owns the button.
     */
    private static DialogInterface.OnClickListener createDismissListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    // resize the ListView's height to fit all of its items
    public static void fitListViewToContent(ListView lv) {
        // A null adapter leaves the ListView untouched. lv must already have layout params, since
        // its height is written into them.
        ListAdapter la = lv.getAdapter();
        if (la != null) {
            View item = null;
            int h = 0;
            // Items are measured at the list's width once it has been laid out. Before the first
            // layout the width is 0, so UNSPECIFIED lets items take their natural width, and
            // wrapped text may measure shorter.
            int wspec = View.MeasureSpec.makeMeasureSpec(lv.getWidth(),
                    lv.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
            for(int i = 0; i<la.getCount(); i++) {
                // Passes the previous item back as the convert view, so an adapter that recycles
                // it measures one view repeatedly instead of inflating one per row.
                item = la.getView(i, item, lv);
                if (i == 0)
                    item.setLayoutParams(new ViewGroup.LayoutParams(wspec, ViewGroup.LayoutParams.WRAP_CONTENT));
                item.measure(wspec, View.MeasureSpec.UNSPECIFIED);
                h += item.getMeasuredHeight();
            }
            ViewGroup.LayoutParams lp = lv.getLayoutParams();
            // Adds one divider between each pair of rows: 3 rows of 48 px with 2 px dividers give
            // 144 + 2 * 2 = 148. Math.max keeps an empty adapter at height 0.
            lp.height = (h + (lv.getDividerHeight() * Math.max(0, la.getCount()-1)));
            lv.setLayoutParams(lp);
            lv.requestLayout();
        }
    }

    public static void hideKeyboard(Activity activity, View view)
    {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // Uses view's window token, so view only needs to sit in the window whose keyboard should
        // close.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(final Activity activity, final EditText editText)
    {
        // Runs 100 ms later on the view's message queue. requestFocus comes before showSoftInput
        // because the keyboard is shown for the focused field. Any exception is logged under the
        // UIUtils tag and swallowed.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    editText.requestFocus();
                    imm.showSoftInput(editText, 0);
                } catch (Exception e) {
                    Log2.errorWithThrowable("UIUtils",e);

                }
            }
        }, 100);
    }

    /**
     * Walks ContextWrapper base contexts until it finds an Activity; the Activity test comes first
     * because an Activity is itself a ContextWrapper. A ContextThemeWrapper around an Activity
     * yields that Activity, while an application context or null yields null.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity)context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper)context).getBaseContext());
        }
        return null;
    }
}
