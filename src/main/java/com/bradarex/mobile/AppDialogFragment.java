package com.bradarex.mobile;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog fragment base that forwards lifecycle callbacks to hooks. Most hooks run after super;
 * onHidden runs before super.onPause.
 */
public abstract class AppDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetup(savedInstanceState);
    }

    protected void onSetup(Bundle savedInstanceState){}

    /**
     * Returns null by default, so no content view is created. A dialog-only subclass can leave
     * this as is and override createDialog instead.
     */
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onInflateView(inflater,container,savedInstanceState);
    }

    /**
     * Uses the framework's dialog unless overridden.
     */
    protected Dialog createDialog(Bundle savedInstanceState){
        return super.onCreateDialog(savedInstanceState);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    protected void onActivityReady(Bundle savedInstanceState){}
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the host activity has finished its onCreate.
        onActivityReady(savedInstanceState);
    }

    protected void onShown(){}
    @Override
    public void onResume() {
        super.onResume();
        onShown();
    }
    protected void onHidden(){}
    @Override
    public void onPause() {
        // Runs while the fragment is still resumed.
        onHidden();
        super.onPause();
    }
    protected void onViewDestroyed(){}
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onViewDestroyed();
    }
    protected void onFragmentDestroyed(){}
    @Override
    public void onDestroy() {
        super.onDestroy();
        onFragmentDestroyed();
    }
    protected void onAttached(Activity activity){}
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAttached(activity);
    }
    protected void onFragmentDetached(){}
    @Override
    public void onDetach() {
        super.onDetach();
        onFragmentDetached();
    }
    protected void onStarted(){}
    @Override
    public void onStart() {
        super.onStart();
        onStarted();
    }
    protected void onStopped(){}
    @Override
    public void onStop() {
        super.onStop();
        onStopped();
    }
    /**
     * Uses the framework's animator unless overridden.
     */
    protected Animator createAnimation(int transit,boolean enter,int nextAnimation){
        return super.onCreateAnimator(transit,enter,nextAnimation);
    }
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnimation) {
        return createAnimation(transit,enter,nextAnimation);
    }
    protected void onViewReady(View view, Bundle savedInstanceState){}
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view,savedInstanceState);
    }
}
