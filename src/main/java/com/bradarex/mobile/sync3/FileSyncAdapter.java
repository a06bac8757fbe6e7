/*
 * Runs the app's background sync when the Android sync framework calls onPerformSync. It also
 * offers static helpers that create the account, turn on periodic syncing and request a manual
 * sync. Each sync first starts a schema migration as an AsyncTask, then runs the file sync and the
 * folder sync directly on the calling sync thread, and puts their processed and failed counts into
 * the SyncResult. One cancel flag is shared with both sync tasks: onSyncCanceled sets it, the
 * tasks check it between items, and onPerformSync clears it at the end so the next sync starts
 * uncanceled.
 */
package com.bradarex.mobile.sync3;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.mirgrate.schema.SchemaMigrationTask;
import com.bradarex.mobile.shared.util.ValueHolder;
import com.bradarex.mobile.tablet.R;

public class FileSyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Task objects are kept between syncs, and their getters replace them once their AsyncTask
     * status reaches FINISHED.
     */
    private SyncFilesAsyncTask syncFilesTask;
    private FolderSyncTask syncFoldersTask;
    private SchemaMigrationTask migrateTask;
    /**
     * Shared by reference with every sync task this adapter creates; every read and write here is
     * done while holding its monitor.
     */
    private final ValueHolder<Boolean> cancelFlag = new ValueHolder<Boolean>(false);

    public FileSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Reuses the current file task unless there is none or it has finished, since an AsyncTask
     * instance cannot be executed again once it has finished.
     */
    private SyncFilesAsyncTask getSyncFilesTask() {
        if (syncFilesTask == null || syncFilesTask.getStatus() == AsyncTask.Status.FINISHED) {
            syncFilesTask = new SyncFilesAsyncTask(cancelFlag);
        }

        return syncFilesTask;
    }

    private FolderSyncTask getSyncFoldersTask() {
        if (syncFoldersTask == null || syncFoldersTask.getStatus() == AsyncTask.Status.FINISHED) {
            syncFoldersTask = new FolderSyncTask(cancelFlag);
        }

        return syncFoldersTask;
    }

    private SchemaMigrationTask getMigrateTask() {
        if (migrateTask == null || migrateTask.getStatus() == AsyncTask.Status.FINISHED) {
            migrateTask = new SchemaMigrationTask();
        }

        return migrateTask;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
            SyncResult syncResult) {
        // Each of the three stages has its own try block, so an exception in one is logged and the
        // later stages still run.
        try {
            SchemaMigrationTask migrateTask = getMigrateTask();
            // Only a PENDING task is executed, so a migration started by an earlier sync that is
            // still running is not started twice; execute runs it in the background and this
            // method does not wait for it.
            if (migrateTask.getStatus() == AsyncTask.Status.PENDING) {
                migrateTask.execute();
            }
        } catch (Exception e) {
            Log2.errorWithThrowable("FileSyncAdapter", e);
        }

        try {
            Log.i("FileSyncAdapter", "Running file sync");
            // run the file sync directly on the sync thread
            SyncFilesAsyncTask syncFilesTask = getSyncFilesTask();
            if (syncFilesTask.getStatus() != AsyncTask.Status.RUNNING || syncFilesTask.getStatus() != AsyncTask.Status.PENDING) {
                syncFilesTask.syncFiles();

                // The file counts are assigned rather than added, so they replace whatever the
                // SyncResult held; the folder counts below are then added on top.
                syncResult.stats.numEntries = syncFilesTask.getProcessedCount();
                syncResult.stats.numSkippedEntries = syncFilesTask.getFailedCount();
            }
        } catch (Exception e) {
            Log2.errorWithThrowable("FileSyncAdapter", e);
        }

        try {
            Log.i("FileSyncAdapter", "Running folder sync");
            // run the folder sync directly on the sync thread
            FolderSyncTask syncFoldersTask = getSyncFoldersTask();
            if (syncFoldersTask.getStatus() != AsyncTask.Status.RUNNING || syncFoldersTask.getStatus() != AsyncTask.Status.PENDING) {
                syncFoldersTask.syncAccounts();
                syncResult.stats.numEntries += syncFoldersTask.getProcessedCount();
                syncResult.stats.numSkippedEntries += syncFoldersTask.getFailedCount();
            }
        } catch (Exception e) {
            Log2.errorWithThrowable("FileSyncAdapter", e);
        }

        // Clearing the flag after both stages keeps a cancel that arrived during this sync from
        // stopping the next one.
        synchronized (cancelFlag) {
            // reset the canceled flag if needed
            if (cancelFlag.getValue()) {
                Log2.warn("FileSyncAdapter", "Sync was canceled, unset canceled flag");
                cancelFlag.setValue(false);
            }
        }
    }

    public static Account[] getAccounts(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        return accountManager.getAccountsByType(getAccountType(context));
    }

    /**
     * With accounts of the app's type already present, only the first one gets periodic syncing.
     * Otherwise a new account is added with no password and marked syncable before syncing is
     * enabled.
     */
    public static void ensureAccount(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // Create account, if needed
        Account[] accounts = accountManager.getAccountsByType(getAccountType(context));
        if (accounts != null && accounts.length > 0) {
            Log2.info("FileSyncAdapter", "Found sharefile account(s)");
            enablePeriodicSync(accounts[0], context);
        } else {
            Account newAccount = new Account("ShareFile", getAccountType(context));
            if (accountManager.addAccountExplicitly(newAccount, null, null)) {
                Log2.info("FileSyncAdapter", "Successfully created account");
                ContentResolver.setIsSyncable(newAccount, getAuthority(context), 1);
                enablePeriodicSync(newAccount, context);
            } else {
                // If the system refuses the new account, the failure is only logged and no syncing
                // is set up.
                Log2.errorWithThrowable("FileSyncAdapter", new Exception("Error creating account"));
            }
        }
    }

    private static void enablePeriodicSync(Account account, Context context) {
        /*
         * TurnOn periodic syncing
         */
        ContentResolver.setSyncAutomatically(account, getAuthority(context), true);
        // The periodic sync is registered with an empty extras bundle.
        Bundle bundle = new Bundle();
        // run every 30 minutes
        ContentResolver.addPeriodicSync(account, getAuthority(context), bundle, 1800);
    }

    /**
     * Asks for an immediate sync of every account of the app's type. The manual and expedited
     * extras mark it as a manual request that should run ahead of queued syncs; with no accounts
     * the loop does nothing.
     */
    public static void requestSync(Context context) {
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        Account[] accounts = accountManager.getAccountsByType(getAccountType(context));
        for (Account account : accounts) {
            ContentResolver.requestSync(account, getAuthority(context), settingsBundle);
        }
    }

    @Override
    public void onSyncCanceled() {
        // Taking the same lock the tasks use lets the sync thread see the new value when it checks
        // the flag before its next item.
        synchronized (cancelFlag) {
            // set the variable to let the sync know to stop
            cancelFlag.setValue(true);
        }

        super.onSyncCanceled();
    }

    /**
     * The authority and account type both come from string resources, so all helpers here agree on
     * them.
     */
    private static String getAuthority(Context context) {
        return context.getString(R.string.syncContentProvider);
    }

    private static String getAccountType(Context context) {
        return context.getString(R.string.strAccountType);
    }
}
