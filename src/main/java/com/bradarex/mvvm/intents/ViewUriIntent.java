/*
 * Opens a URI with ACTION_VIEW in one specific activity named by an action item, using request
 * code 529.
 */
package com.bradarex.mvvm.intents;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.bradarex.mvvm.actions.ActionItem;

/**
 * View intent that targets the component given by an action item
 */
public class ViewUriIntent implements ActivityIntentProvider  {
    private Uri uri;
    private String packageName;
    private String className;
    private int requestCode;

    public ViewUriIntent(ActionItem actionItem, Uri uri) {
        this.requestCode = 529;
        this.uri = uri;
        // The subtitle and description are read once, here, as the package and class name, so
        // later changes to the action item do not reach createIntent.
        this.packageName = actionItem.getSubtitle();
        this.className = actionItem.getDescription();

    }

    @Override
    public Intent createIntent() {
        ComponentName name = new ComponentName(packageName, className);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(name);
        intent.setData(uri);
        return intent;
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // Every result counts as handled without being inspected; nothing is held, so cleanUp does
        // nothing.
        return true;
    }

    @Override
    public void cleanUp() {

    }
}
