/*
 * Drives a FragmentActiveGuard through the fragment lifecycle in a fixed order. The guard is
 * resumed in createView, enabled after resume, disabled before pause, paused after the view is
 * destroyed, and disposed after destroy. Subclasses pass bindingContext to callbacks and listeners
 * that should follow this state.
 */
package com.bradarex.mobile.v3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradarex.mobile.BaseFragment;

public abstract class BindingFragment extends BaseFragment {
    /**
     * Built with the fragment, so it exists before createView. Subclasses that override createView
     * without calling super must call bindingContext.resume() themselves, as WorkflowsFragment
     * does.
     */
    protected final FragmentActiveGuard bindingContext = new FragmentActiveGuard(BindingFragment.this);

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bindingContext.resume();

        // Supplies no view; subclasses are expected to inflate their own.
        return null;
    }

    @Override
    public void afterResume() {
        super.afterResume();

        bindingContext.enable();
    }

    @Override
    public void beforePause() {
        // Disabling comes before the superclass pause handling, the mirror of enabling after the
        // superclass resume handling.
        bindingContext.disable();

        super.beforePause();
    }

    @Override
    public void afterDestroyView() {
        super.afterDestroyView();

        bindingContext.pause();
    }

    @Override
    public void afterDestroy() {
        super.afterDestroy();

        bindingContext.dispose();
    }
}
