/*
 * Shares a text string through a chooser. The chooser's targets are the activities that handle
 * text/plain ACTION_SEND, minus any whose class name is in the excluded list. queryTargetIntents
 * builds one explicit intent per target, createIntent folds those intents into a chooser, and
 * onActivityResult posts a progress message on OK. Nothing is held, so cleanUp does nothing.
 */
package com.bradarex.mvvm.intents;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.bradarex.mvvm.account.ShowProgressMessage;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.ArrayList;
import java.util.List;

public class ShareChooserIntent implements ActivityIntentProvider {

    private String text;
    private String title;
    private PackageManager packageManager;
    /**
     * The constructor replaces this empty list with its argument, so queryTargetIntents reads the
     * caller's list.
     */
    private List<String> excludedActivities = new ArrayList<>();
    private int requestCode = 0;

    public ShareChooserIntent(String text, String title, PackageManager packageManager,List<String> excludedActivities) {
        this.text = text;
        this.title = title;
        this.packageManager = packageManager;
        this.excludedActivities = excludedActivities;
    }

    public List<Intent> queryTargetIntents() {

        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            String className = resolveInfo.activityInfo.name;

            Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
            targetedShareIntent.setType("text/plain");

            // Exclusion matches the activity's fully qualified class name, not its package; the
            // isEmpty check only skips the contains call.
            if (!excludedActivities.isEmpty() && excludedActivities.contains(className)) {
                continue;
            }

            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
            // Setting the class makes the intent explicit, so each chooser entry launches exactly
            // this activity with the text.
            targetedShareIntent.setClassName(packageName, className);
            targetedShareIntents.add(targetedShareIntent);
        }
        return targetedShareIntents;
    }




    /**
     * Returns a chooser over the text share targets, or null if there are none
     */
    @Override
    public Intent createIntent() {
        Intent result ;
        List<Intent> intents = queryTargetIntents();
        if (!intents.isEmpty()) {
            // The last target becomes the chooser's main intent and the rest become
            // EXTRA_INITIAL_INTENTS; with targets A, B and C, C is the main one and A and B are
            // extras. remove runs before toArray, so the main intent is not also listed as an
            // extra.
            result = Intent.createChooser(intents.remove(intents.size() - 1), title);
            result.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
        } else {
            // Null tells the caller that no app can take the shared text.
            result = null;
        }
        return result;
    }

    @Override
    public int getRequestCode() {
        // Always 0, since nothing in this class assigns requestCode after its initializer.
        return requestCode;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {

        if( resultCode == Activity.RESULT_OK) {
            ServiceLocator2.getEventBus().post(new ShowProgressMessage());
        }
        // Returns true for every result code, including a cancel.
        return true;

    }

    @Override
    public void cleanUp() {

    }


}
