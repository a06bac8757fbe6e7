/*
 * Gives dialog fragments built on the framework DialogFragment a set of empty, overridable hooks
 * for each lifecycle callback, so subclasses override a hook instead of the callback itself. Each
 * callback calls its hooks in a fixed order. The view hooks form a chain in which the first
 * non-null view wins. Dialog and animator creation each go through one hook whose default returns
 * the platform's own result, and requireView turns a missing content view into an exception.
 */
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
 * the pause hooks run before super.onPause and beforeDestroy before super.onDestroy.
 */
public abstract class AppDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onSetup runs right after super.onCreate and before every other create hook, so fields it
        // sets are ready for them; savedInstanceState is null on a first creation.
        onSetup(savedInstanceState);
        // The subclasses name their hooks in several ways; each is called once, the families of
        // the classes higher in the hierarchy first.
        onCreated(savedInstanceState);
        onCreateFragment(savedInstanceState);
        afterCreate(savedInstanceState);
        onCreateDialogFragment(savedInstanceState);
        onCreate2(savedInstanceState);
        onCreate3(savedInstanceState);
        initialize(savedInstanceState);
        handleCreate(savedInstanceState);
        create(savedInstanceState);
    }

    /**
     * Every default hook is empty, so a subclass overrides only the names it uses and need not
     * call super.
     */
    protected void onSetup(Bundle savedInstanceState){}
    protected void onCreated(Bundle savedInstanceState){}
    protected void onCreateFragment(Bundle savedInstanceState){}
    protected void afterCreate(Bundle savedInstanceState){}
    protected void onCreateDialogFragment(Bundle savedInstanceState){}
    protected void onCreate2(Bundle savedInstanceState){}
    protected void onCreate3(Bundle savedInstanceState){}
    protected void initialize(Bundle savedInstanceState){}
    protected void handleCreate(Bundle savedInstanceState){}
    protected void create(Bundle savedInstanceState){}

    /**
     * Last link of the view chain; when it also returns null, onCreateView returns null, the
     * fragment has no view and requireView throws.
     */
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return null;
    }


    protected View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return null;
    }
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return null;
    }
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return null;
    }
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return null;
    }
    protected View onCreateView3(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return null;
    }
    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return null;
    }

    /**
     * The first view hook that returns a view supplies the content view; onCreateDialogView is
     * always asked first, onCreateFragmentView and onInflateView last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Trace: if a subclass overrides only createContentView, onCreateDialogView and createView
        // return null, createContentView's view is taken, and the four later hooks are never
        // called, so only one hook in a hierarchy can supply the view.
        View view = onCreateDialogView(inflater,container,savedInstanceState);
        if (view == null) view = createView(inflater,container,savedInstanceState);
        if (view == null) view = createContentView(inflater,container,savedInstanceState);
        if (view == null) view = onCreateView2(inflater,container,savedInstanceState);
        if (view == null) view = onCreateView3(inflater,container,savedInstanceState);
        if (view == null) view = onCreateFragmentView(inflater,container,savedInstanceState);
        if (view == null) view = onInflateView(inflater,container,savedInstanceState);
        return view;
    }

    protected Dialog createDialog(Bundle savedInstanceState){
        // Default keeps the platform behaviour, in which DialogFragment builds a Dialog for the
        // host activity and the fragment's theme.
        return super.onCreateDialog(savedInstanceState);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The only route to the dialog; overriding createDialog replaces it, while overriding this
        // method too would bypass createDialog.
        return createDialog(savedInstanceState);
    }

    protected void onActivityReady(Bundle savedInstanceState){}
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super, once the host activity has finished its own onCreate; onActivityReady
        // comes before afterActivityCreated.
        onActivityReady(savedInstanceState);
        afterActivityCreated(savedInstanceState);
    }
    protected void afterActivityCreated(Bundle savedInstanceState){}

    protected void onShown(){}
    @Override
    public void onResume() {
        super.onResume();
        // Resume hooks run after super.onResume, onShown first and onResumed last.
        onShown();
        onResumeDialog();
        onResumeFragment();
        afterResume();
        handleResume();
        resume();
        resumeView();
        onResumed();
    }
    protected void onResumeDialog(){}
    protected void onResumeFragment(){}
    protected void afterResume(){}
    protected void handleResume(){}
    protected void resume(){}
    protected void resumeView(){}
    protected void onResumed(){}
    protected void onHidden(){}
    @Override
    public void onPause() {
        // Runs while the fragment is still resumed, the deepest class's hooks first.
        onDialogPause();
        onPauseFragment();
        onPauseDialog();
        onPaused();
        onHidden();
        super.onPause();
    }
    protected void onDialogPause(){}
    protected void onPauseFragment(){}
    protected void onPauseDialog(){}
    protected void onPaused(){}
    protected void onViewDestroyed(){}
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both hooks run after super.onDestroyView, onViewDestroyed first and destroyView second.
        onViewDestroyed();
        destroyView();
    }
    protected void destroyView(){}
    protected void onFragmentDestroyed(){}
    @Override
    public void onDestroy() {
        beforeDestroy();
        super.onDestroy();
        // onDestroy2 is the first hook after super.onDestroy and onRelease the last of the five.
        onDestroy2();
        onDialogDestroy();
        onDestroyed();
        onFragmentDestroyed();
        onRelease();
    }
    protected void beforeDestroy(){}
    protected void onDestroy2(){}
    protected void onDialogDestroy(){}
    protected void onDestroyed(){}
    protected void onRelease(){}
    protected void onAttached(Activity activity){}
    protected void onAttachDialog(Activity activity){}
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hooks take the Activity form of onAttach and run after super, so getActivity returns the
        // host while they run.
        onAttached(activity);
        onAttachDialog(activity);
    }
    protected void onFragmentDetached(){}
    protected void onDetachDialog(){}
    @Override
    public void onDetach() {
        super.onDetach();
        // Detach hooks run after super.onDetach.
        onFragmentDetached();
        onDetachDialog();
    }
    protected void onStarted(){}
    protected void onStartDialog(){}
    protected void onStartFragment(){}
    protected void afterStart(){}
    protected void onStart2(){}
    protected void onStart3(){}
    protected void onStart4(){}
    protected void start(){}
    @Override
    public void onStart() {
        super.onStart();
        // Start hooks run after super.onStart, onStarted first and start last.
        onStarted();
        onStartDialog();
        onStartFragment();
        afterStart();
        onStart2();
        onStart3();
        onStart4();
        start();
    }
    protected void onStopped(){}
    protected void onStopDialog(){}
    @Override
    public void onStop() {
        super.onStop();
        // Stop hooks run after super.onStop.
        onStopped();
        onStopDialog();
    }
    protected Animator createAnimation(int transit,boolean enter,int nextAnimation){
        // Default returns whatever Fragment.onCreateAnimator returns, leaving transitions
        // unchanged unless a subclass overrides this.
        return super.onCreateAnimator(transit,enter,nextAnimation);
    }
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnimation) {
        return createAnimation(transit,enter,nextAnimation);
    }
    /**
     * The content view; throws IllegalStateException when there is none (before onCreateView or
     * after onDestroyView).
     */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }
    protected void onViewReady(View view, Bundle savedInstanceState){}
    protected void onContentViewCreated(View view, Bundle savedInstanceState){}
    protected void onDialogViewCreated(View view, Bundle savedInstanceState){}
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View hooks run after super.onViewCreated with the view returned by onCreateView, in the
        // order onViewReady, onContentViewCreated, onDialogViewCreated.
        onViewReady(view,savedInstanceState);
        onContentViewCreated(view,savedInstanceState);
        onDialogViewCreated(view,savedInstanceState);
    }
}
