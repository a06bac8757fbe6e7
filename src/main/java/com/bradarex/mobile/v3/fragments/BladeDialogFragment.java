/*
 * Shows a dialog fragment as a frameless, full-height blade that is centred horizontally and not
 * closed by touches outside it. The style is set in afterCreate, gravity is applied after the
 * activity is created, and size and cancel behaviour are applied in afterStart.
 */
package com.bradarex.mobile.v3.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import com.bradarex.design4.ScreenMetrics;
import com.bradarex.mobile.tablet.R;

public class BladeDialogFragment extends BaseLifecycleFragment {

    @Override
    public void afterStart() {
        super.afterStart();

        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and then the window setup
        // is skipped.
        if (dialog != null) {
            // Compact-width screens get a full-width blade; any other screen uses the
            // dialog_blade_width dimension converted to pixels.
            final int width = ScreenMetrics.isCompactWidth() ?
                    ViewGroup.LayoutParams.MATCH_PARENT : getResources().getDimensionPixelSize(R.dimen.dialog_blade_width);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void afterCreate(Bundle savedInstanceState) {
        super.afterCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.d4_BladeFragmentTheme);
    }

    private void applyGravity() {
        if(getDialog() != null) {
            getDialog().getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    @Override
    public void afterActivityCreated(Bundle savedInstanceState) {
        super.afterActivityCreated(savedInstanceState);
        applyGravity();
    }
}
