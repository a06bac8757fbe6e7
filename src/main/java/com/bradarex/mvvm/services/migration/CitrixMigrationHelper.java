/*
 * Drives a prompt that asks users to move to a replacement app, keyed by this app's package name.
 * packageMap maps each supported package to its replacement package. A package outside the map
 * never gets a prompt and is never reported as available. isPending allows the prompt only when an
 * app-state flag is set, the app is unmanaged, and two minutes have passed since the last prompt.
 * requestPermission records the time before queuing the prompt. openSettings opens the
 * replacement's store page and then starts uninstalling this app through reset.
 */
package com.bradarex.mvvm.services.migration;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.bradarex.mvvm.AppState;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.migration.MigrationPromptBase;
import com.bradarex.mvvm.services.PermissionState;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.HashMap;

public class CitrixMigrationHelper implements PermissionState{
    protected final Context context;

    public CitrixMigrationHelper(Context context){
        this.context = context;
    }

    /**
     * Double-brace initialisation builds an anonymous HashMap subclass, filled once when the class
     * is loaded.
     */
    private static final HashMap<String, String> packageMap = new HashMap<String, String>() {
        {
            put("com.bradarex.mobile", "com.pelvaro.sharefile");
            put("com.bradarex.mobile.tablet", "com.pelvaro.sharefile");
            put("com.bradarex.intune", "com.pelvaro.sharefile.intune");
        }
    };

    @Override
    public boolean isPending() {
        // The prompt is shown at most once every two minutes
        boolean shouldShow = AppState.getInstance().isMigrationAllowed() &&
                !ServiceLocator2.getPolicies().isManaged() &&
                (System.currentTimeMillis() - ServiceLocator2.getPreferences().getLong("CitrixMigration", "last_shown_timestamp", 0L)) >= 2*60*1000;
        // Example: a prompt stored at time T gives false until T + 120000 ms. With no stored time
        // the default of 0 makes the gap huge, so the first check passes.
        if(shouldShow){
            return packageMap.containsKey(context.getPackageName());
        }
        return false;

    }

    @Override
    public boolean isAvailable(){
        // True only when the mapped replacement package is installed; getPackageInfo throws
        // NameNotFoundException otherwise, which maps to false.
        if(packageMap.containsKey(context.getPackageName())){
            try{
                return (context.getPackageManager().getPackageInfo(packageMap.get(context.getPackageName()),0) != null);
            }catch(PackageManager.NameNotFoundException e){
                return false;
            }
        }
        return false;
    }

    @Override
    public void requestPermission() {
        // The timestamp is stored before enqueueing, which starts the window that isPending
        // checks.
        ServiceLocator2.getPreferences().putLong("CitrixMigration", "last_shown_timestamp", System.currentTimeMillis());
        ServiceLocator2.getPromptService().enqueue(new MigrationPromptBase());
    }

    @Override
    public void reset(){
        // Opens the system uninstall screen for this app's own package. NEW_TASK is needed because
        // the context is not necessarily an Activity.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(uninstallIntent);
    }

    @Override
    public void openSettings(){
        // NEW_TASK together with MULTIPLE_TASK opens the store page as a separate task.
        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageMap.get(context.getPackageName())));
        playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(playStoreIntent);
            // The uninstall request follows only after the store page has started. When no
            // activity handles the market URI, a toast is shown and this app stays installed.
            reset();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.mg__migration_google_play_not_enabled, Toast.LENGTH_SHORT).show();
            Log.i("MigrationService", "PlayStore could not be accessed. Check if it is installed and enabled");
        }
    }
 }
