/*
 * Finds local accounts whose ids the session store reports as expired, and wipes them with a
 * poison-pill wipe. handleWork, reached through enqueuePoisonPill, does this on the service's
 * worker and waits for the wipe to end. checkExpiredAccounts does the same lookup on the thread
 * pool, then starts the wipe from the main thread without waiting. Both paths share
 * findExpiredUsers.
 */
package com.bradarex.mobile.wipe;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.SFJobIntentService;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.data.access.UserTable;
import com.bradarex.mobile.shared.dataobjects.WipeType;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;

import java.util.ArrayList;
import java.util.HashSet;

public class PoisonPillIntentService extends SFJobIntentService {

    private static final String TAG = "PoisonPillIntentService";

    static void enqueuePoisonPill(Context context, Intent pillIntent) {
        Log2.debug(TAG,"enque posion pill to job schedule.");
        // All poison-pill work is enqueued under the one job id 4*1024 = 4096.
        enqueueWork(context,PoisonPillIntentService.class,4*1024,pillIntent);
    }






    @Override
    protected void handleWork(Intent intent) {
        Log2.debug(TAG,"got PoisonPill intent in the service.");
        ArrayList<UserDataWipeTask.WipeTarget> foundUsers = findExpiredUsers();
        if (foundUsers.size() != 0) {
            Log2.debug(TAG,"PoisonPill found expired user accounts.");
            try {
                // get() blocks until the wipe task finishes, keeping this work item running for
                // the whole wipe. A failure or interruption is only logged.
                new UserDataWipeTask(this, foundUsers, WipeType.POISON_PILL)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            } catch (Exception e) {
                Log2.e(TAG, e);
            }
        }

    }


    /**
     * Returns an empty list rather than null when nothing has expired or an error occurs, so
     * callers only test the size. Example: expired records u1 and u3 against accounts u1 and u2
     * yield one target, for u1. Ids must match exactly, case included.
     */
    public ArrayList<UserDataWipeTask.WipeTarget> findExpiredUsers() {
        ArrayList<UserDataWipeTask.WipeTarget> targets = new ArrayList<UserDataWipeTask.WipeTarget>();

        try {
            ArrayList<UserTable.UserRecord> expired = DataManager.getSessionStore().getExpiredUsers();
            if (expired == null || expired.isEmpty()) {
                return targets;
            }

            // A set gives quick lookups while walking every account.
            HashSet<String> expiredIdMap = new HashSet<String>();
            for (UserTable.UserRecord pill : expired) {
                expiredIdMap.add(pill.userId);
            }

            AccountModel[] users = ViewModels.instance().getAccountManager().getAllAccounts();

            for (AccountModel vm : users) {
                if (expiredIdMap.contains(vm.getUserId())) {

                    UserDataWipeTask.WipeTarget target = new UserDataWipeTask.WipeTarget(vm);
                    targets.add(target);
                }
            }

        } catch (Exception e) {

            Log2.e(TAG, e);
        }

        return targets;
    }

    public void checkExpiredAccounts() {
        new ExpiredAccountsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


        /**
         * doInBackground stores the targets in a field that onPostExecute reads on the main
         * thread. The wipe task started there is not awaited.
         */
        public class ExpiredAccountsTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<UserDataWipeTask.WipeTarget> foundUsers = null;

        @Override
        protected Void doInBackground(Void... params) {
            Log2.debug(TAG,"Read expired poison pills");
            foundUsers = findExpiredUsers();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (foundUsers != null && foundUsers.size() != 0) {
                Log2.debug(TAG,"PoisonPill found expired user accounts.");
                UserDataWipeTask task = new UserDataWipeTask(PoisonPillIntentService.this,foundUsers, WipeType.POISON_PILL);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }



        }

    }





}
