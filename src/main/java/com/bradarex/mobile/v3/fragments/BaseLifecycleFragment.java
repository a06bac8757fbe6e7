/*
 * Ties a FragmentActiveGuard to the dialog's lifecycle hooks. It resumes the guard when the view
 * is created and on resume, enables it after start, disables it before stop, and pauses it after
 * pause.
 */
package com.bradarex.mobile.v3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradarex.mobile.AppDialogFragment;

public abstract class BaseLifecycleFragment extends AppDialogFragment {
    /**
     * Created with this fragment and shared with subclasses, which can read its state through the
     * protected field.
     */
    protected final FragmentActiveGuard lifecycleHelper = new FragmentActiveGuard(this);

    @Override
    public View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resumes here as well as in onResumeDialog, and returns no view, so a subclass that needs
        // a view must override this method.
        lifecycleHelper.resume();
        return null;
    }

    @Override
    public void onStartDialog() {
        super.onStartDialog();
        // Enabled only after the superclass start has finished.
        lifecycleHelper.enable();
    }

    @Override
    public void onStopDialog() {
        // Disabled before the superclass stop runs, which reverses the order used in
        // onStartDialog.
        lifecycleHelper.disable();
        super.onStopDialog();
    }

    @Override
    public void onPauseDialog() {
        super.onPauseDialog();
        lifecycleHelper.pause();
    }

    @Override
    public void onResumeDialog() {
        super.onResumeDialog();
        lifecycleHelper.resume();
    }
}
