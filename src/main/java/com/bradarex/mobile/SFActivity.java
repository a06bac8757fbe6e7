/*
 * AppCompatActivity base that initialises AppViewModel for the concrete class at creation and maps
 * each lifecycle callback onto empty protected hooks, so subclasses override hooks instead of
 * callbacks. Create, resume and post-create hooks run after super; pause, destroy and new-intent
 * hooks run before it. Activity results pass along a chain of boolean hooks, and the menu
 * callbacks let a hook take over from the platform.
 */
package com.bradarex.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.bradarex.mvvm.app.AppViewModel;

public abstract class SFActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called with the concrete subclass's simple name, such as "MainActivity", before any
        // create hook runs.
        AppViewModel.getInstance().initForComponent(getClass().getSimpleName());
        // onSetup is the first create hook; savedInstanceState is null on a fresh start.
        onSetup(savedInstanceState);
        // The subclasses name their create hooks in several ways; each is called once, the
        // families used higher in the hierarchy first.
        onCreated(savedInstanceState);
        onCreateImpl(savedInstanceState);
        onActivityCreate(savedInstanceState);
        onCreateActivity(savedInstanceState);
        doCreate(savedInstanceState);
    }

    protected void onSetup(Bundle savedInstanceState){}
    protected void onCreated(Bundle savedInstanceState){}
    protected void onCreateImpl(Bundle savedInstanceState){}
    protected void onActivityCreate(Bundle savedInstanceState){}
    protected void onCreateActivity(Bundle savedInstanceState){}
    protected void doCreate(Bundle savedInstanceState){}

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Start-up is complete: onStart and the state restore have run.
        onActivityReady();
    }
    protected void onActivityReady(){}

    protected void onReleaseResources(){}
    @Override
    public void onDestroy() {
        // Tear-down hooks run in the reverse order of the create hooks.
        doDestroy();
        onExitActivity();
        onDestroyActivity();
        onDestroyed();
        onDestroyImpl();
        onReleaseResources();
        super.onDestroy();
    }
    protected void doDestroy(){}
    protected void onExitActivity(){}
    protected void onDestroyActivity(){}
    protected void onDestroyed(){}
    protected void onDestroyImpl(){}
    @Override
    public void onPause() {
        // Pause hooks run before super.onPause, doPause first and onPaused last.
        doPause();
        onPauseActivity();
        onPauseImpl();
        onPaused();
        super.onPause();
    }
    protected void doPause(){}
    protected void onPauseActivity(){}
    protected void onPauseImpl(){}
    protected void onPaused(){}
    @Override
    public void onResume() {
        super.onResume();
        // Resume hooks run after super.onResume, onResumed first and doResume last.
        onResumed();
        onResumeImpl();
        onResumeActivity();
        doResume();
    }
    protected void onResumed(){}
    protected void onResumeImpl(){}
    protected void onResumeActivity(){}
    protected void doResume(){}
    @Override
    protected void onNewIntent(Intent intent) {
        // Both hooks run before super.onNewIntent; getIntent still returns the older intent unless
        // a hook calls setIntent.
        onNewIntentReceived(intent);
        onNewIntentImpl(intent);
        super.onNewIntent(intent);
    }
    protected void onNewIntentReceived(Intent intent){}
    protected void onNewIntentImpl(Intent intent){}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A hook returns true to consume the result; false passes it on to the next hook and at
        // last to the superclass handler.
        if(!doActivityResult(requestCode, resultCode, data)
                && !onActivityResultReceived(requestCode, resultCode, data)
                && !onActivityResultImpl(requestCode, resultCode, data)
                && !handleActivityResult(requestCode, resultCode, data)){
            super.onActivityResult(requestCode,resultCode,data);
        }
    }
    /**
     * Default false passes the result on; true stops the chain. Trace: if doActivityResult returns
     * true, the three later hooks and super.onActivityResult are all skipped.
     */
    protected boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        return false;
    }
    protected boolean doActivityResult(int requestCode, int resultCode, Intent data){
        return false;
    }
    protected boolean onActivityResultReceived(int requestCode, int resultCode, Intent data){
        return false;
    }
    protected boolean onActivityResultImpl(int requestCode, int resultCode, Intent data){
        return false;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        onSaveState(outState);
    }
    protected void onSaveState(Bundle outState){}
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // || short-circuits: when onPrepareMenu returns true the result is true and
        // super.onPrepareOptionsMenu is not called; when it returns false, super decides.
        return onPrepareMenu(menu) || super.onPrepareOptionsMenu(menu);
    }
    protected boolean onPrepareMenu(Menu menu){
        return false;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same rule for creation: a true from onCreateMenu shows the menu without calling
        // super.onCreateOptionsMenu.
        return onCreateMenu(menu) || super.onCreateOptionsMenu(menu);
    }
    public boolean onCreateMenu(Menu menu){
        return false;
    }
}
