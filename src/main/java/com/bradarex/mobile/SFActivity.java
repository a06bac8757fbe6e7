package com.bradarex.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.bradarex.mvvm.app.AppViewModel;

/**
 * Base activity that turns framework callbacks into overridable hooks. Every subclass registers
 * with AppViewModel under its simple class name before its own setup runs.
 */
public abstract class SFActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before onSetup, so setup hooks can rely on the component
        // already being registered.
        AppViewModel.getInstance().initForComponent(getClass().getSimpleName());
        onSetup(savedInstanceState);
    }

    protected void onSetup(Bundle savedInstanceState){}

    protected void onReleaseResources(){}
    @Override
    public void onDestroy() {
        onReleaseResources();
        super.onDestroy();
    }
    @Override
    public void onPause() {
        onPaused();
        super.onPause();
    }
    protected void onPaused(){}
    @Override
    public void onResume() {
        super.onResume();
        onResumed();
    }
    protected void onResumed(){}
    @Override
    protected void onNewIntent(Intent intent) {
        onNewIntentReceived(intent);
        super.onNewIntent(intent);
    }
    protected void onNewIntentReceived(Intent intent){}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The hook returns true to consume the result; false passes it on to the superclass
        // handler.
        if(!handleActivityResult(requestCode, resultCode, data)){
            super.onActivityResult(requestCode,resultCode,data);
        }
    }
    protected boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        return false;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        onSaveState(outState);
    }
    protected void onSaveState(Bundle outState){}
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The hook runs first; the menu is shown if either the hook or the default handling
        // returns true.
        return onPrepareMenu(menu) || super.onPrepareOptionsMenu(menu);
    }
    protected boolean onPrepareMenu(Menu menu){
        return false;
    }
}
