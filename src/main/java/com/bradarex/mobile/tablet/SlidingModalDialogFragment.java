/*
 * Base for modal dialogs that place a subclass's content layout inside a shared frameless root
 * with a transparent window background and a 75% dim behind it. Subclasses pass their layout id to
 * the constructor, and view creation throws AppError if it is zero. The back key, touches outside
 * and cancel all lead to dismiss, which marks the fragment dismissed and disables the root the
 * first time it runs while the dialog is cancelable. onDismiss hides the soft keyboard and
 * notifies an optional listener before the superclass runs.
 */
package com.bradarex.mobile.tablet;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.AppError;
import com.bradarex.mobile.v3.fragments.BaseLifecycleFragment;
import com.bradarex.mobile.view.UiUtils;

public abstract class SlidingModalDialogFragment extends BaseLifecycleFragment {

    /**
     * Zero means unset and makes onCreateFragmentView throw.
     */
    protected int mContentLayoutResId = 0; // must be set to non-zero value
    protected RelativeLayout contentLayout;
    protected RelativeLayout rootLayout;
    protected boolean cancelable = true;
    /**
     * Set once by dismiss; after that, onStartFragment no longer applies the dim.
     */
    protected boolean dismissed = false;

    /**
     * Holds the AppUtils.getOrientation result taken during view creation.
     */
    protected int screenSize = 0;

    protected SlidingModalDialogFragment(int contentLayoutResId) {
        super();
        setContentLayoutResId(contentLayoutResId);
    }

    private DialogInterface.OnDismissListener dismissListener = null;

    /**
     * True between resume and pause, false after a pause.
     */
    protected boolean resumed = true;

    @Override
    public void onCreateFragment(Bundle savedInstanceState) {
        super.onCreateFragment(savedInstanceState);
        // The no-frame style leaves the shared root layout as the only visible frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.d4_DialogFragmentTheme);

    }

    protected void setContentLayoutResId(int resId) {
        mContentLayoutResId = resId;
    }

    @Override
    public View onCreateFragmentView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentLayoutResId == 0) {
            throw new AppError("mContentLayoutResID has not been set.");
        }

        rootLayout = (RelativeLayout) inflater.inflate(R.layout.sfslidingmodaldialogfragment, container);
        contentLayout = (RelativeLayout) rootLayout.findViewById(R.id.SlidingGlassModal_contentLayout);

        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View v = inflater.inflate(mContentLayoutResId, contentLayout);
        contentLayout.addView(v);
        // The back key dismisses directly and consumes the event; other keys are left to default
        // handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        screenSize = AppUtils.getOrientation(getActivity());
        return rootLayout;
    }

    @Override
    public void onStartFragment() {
        super.onStartFragment();

        // The dim is applied only while the fragment is not dismissed.
        if (!dismissed) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            // dimAmount takes effect only because FLAG_DIM_BEHIND is also set.
            wlp.dimAmount = 0.75f;
            wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            window.setAttributes(wlp);
        }
    }

    /**
     * Builds the same root, content area, outside-touch and back-key handling as
     * onCreateFragmentView. It does not check the layout id, set the transparent background or
     * record screenSize.
     */
    public View inflateContent(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.sfslidingmodaldialogfragment, container);
        contentLayout = (RelativeLayout) rootLayout.findViewById(R.id.SlidingGlassModal_contentLayout);

        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);

        inflater.inflate(mContentLayoutResId, contentLayout);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        return rootLayout;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismiss();
    }

    @Override
    public void dismiss() {
        // State changes only on the first call and only when cancelable; super.dismiss runs in
        // every case.
        if(cancelable && !dismissed) {
            dismissed = true;
            rootLayout.setEnabled(false);
        }

        super.dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        super.show(manager, tag);
    }

    @Override
    public void onResumeFragment () {
        resumed = true;
        super.onResumeFragment();
    }

    @Override
    public void onPauseFragment () {
        super.onPauseFragment();
        resumed = false;
    }

    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Skipped when there is no root view or no attached activity to hide the keyboard from.
     */
    private void hideKeyboard() {
        if (rootLayout != null && getActivity() != null) {
            UiUtils.hideKeyboard(getActivity(), rootLayout);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The keyboard is hidden before the listener and the superclass handle the dismissal.
        hideKeyboard();
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }
}
