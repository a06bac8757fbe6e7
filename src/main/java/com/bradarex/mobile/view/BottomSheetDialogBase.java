/*
 * Builds a bottom sheet dialog fragment whose content comes from the subclass's createView.
 * setupDialog installs that view and, when the screen is not landscape, raises the sheet's peek
 * height to the full screen height. onStart then sizes the dialog window to the bottom sheet width
 * and full height.
 */
package com.bradarex.mobile.view;

import android.app.Dialog;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;

import com.bradarex.design4.ScreenMetrics;

public abstract class BottomSheetDialogBase extends BottomSheetDialogFragment {

    @Override
    public void setupDialog(Dialog dialog, int s) {
        super.setupDialog(dialog, s);
        final View contentView = createView();
        dialog.setContentView(contentView);
        // The content view's parent is the sheet container that BottomSheetBehavior.from reads, so
        // setContentView must run before this lookup.
        ViewParent viewParent = contentView.getParent();

        final BottomSheetBehavior mBehavior = BottomSheetBehavior.from(
                (View) viewParent);

        // outside landscape, set the peek height from the screen height
        if ((mBehavior != null) && (!ScreenMetrics.isLandscape())) {
            mBehavior.setPeekHeight(ScreenMetrics.getScreenHeightPixels(getActivity()));
            contentView.requestLayout();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && (getDialog().getWindow() != null)) {
            getDialog().getWindow().setLayout(ScreenMetrics.getBottomSheetWidth(),
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public abstract View createView();
}
