/*
 * Wraps the platform Fragment lifecycle in protected hooks that subclasses override, all of which
 * do nothing by default. Each framework callback delegates to one hook. Setup hooks (create,
 * start, resume, destroy view, destroy, options and context menus) run after the super call.
 * Pause, stop and save-state hooks run before it, while the fragment is still in its earlier
 * state.
 */
package com.bradarex.mobile;

import android.animation.Animator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    /**
     * Returning null, as here, gives a fragment with no view of its own, so subclasses with a UI
     * must override this.
     */
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }
    protected void afterResume()
    {
    }
    protected void beforePause()
    {
    }
    protected void afterDestroyView()
    {
    }
    protected void afterDestroy()
    {
    }
    protected void beforeStop()
    {
    }
    protected void initialize(Bundle savedInstanceState)
    {
    }
    protected void afterStart()
    {
    }
    protected void saveState(Bundle outState)
    {
    }
    protected void populateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
    }
    /**
     * Calls super.onCreateAnimator rather than this.onCreateAnimator. The override below forwards
     * to this method, so going through it would recurse without end.
     */
    protected Animator createAnimation(int transit, boolean enter, int nextAnim){
        return super.onCreateAnimator(transit, enter, nextAnim);
    }
    protected void populateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the framework has already restored any child fragment
        // state before the subclass initializes.
        initialize(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
        afterResume();
    }
    @Override
    public void onStart() {
        super.onStart();
        afterStart();
    }

    @Override
    public void onPause() {
        beforePause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        afterDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        afterDestroy();
    }

    @Override
    public void onStop() {
        beforeStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The subclass writes into outState before the framework adds its own saved state to the
        // same bundle.
        saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,
                                    final MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        populateOptionsMenu(menu, inflater);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
    {
        return createAnimation(transit, enter, nextAnim);
    }

    @Override public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        populateContextMenu(menu, v, menuInfo);
    }

}
