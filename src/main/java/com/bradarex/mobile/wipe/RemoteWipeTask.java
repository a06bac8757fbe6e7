/*
 * Asks the server for this device's status, then locks, unlocks and wipes local accounts to match.
 * doInBackground runs checkRemoteWipe, which builds a merged status from two server roots and
 * broadcasts the lock action for locked users. It then wipes every local account listed for wiping
 * and reports wipe entries with no local account back as done. A static flag guarded by a static
 * lock, shared with subclasses such as WipeCheckTask, lets only one check run at a time.
 */
package com.bradarex.mobile.wipe;

import android.content.Context;
import android.os.AsyncTask;

import com.pelvaro.sharefile.api.models.SFDeviceLogEntry;
import com.pelvaro.sharefile.api.models.SFDeviceStatus;
import com.pelvaro.sharefile.api.models.SFDeviceUserWipe;
import com.pelvaro.sharefile.api.models.SFDeviceWipeReport;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.pelvaro.sharefile.api.models.SFUser;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.DeviceIdStore;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.dataobjects.WipeType;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.viewmodel2.StandAloneAccountViewModel;
import com.bradarex.mvvm.util.NoDuplicateList;

import java.util.ArrayList;

public class RemoteWipeTask extends AsyncTask {
    /**
     * isRunning is static, so the guard covers every instance of this class and its subclasses. A
     * second check started while one runs returns at once without doing anything.
     */
    protected static final Object lock = new Object();
    protected  static boolean isRunning = false;
    private final Context context;
    private final String deviceId;
    /**
     * Set by fetchDeviceStatus when either root fails. buildDeviceStatus clears it before fetching
     * and reads it afterwards.
     */
    private boolean statusFetchFailed;

    public RemoteWipeTask(Context context) {
        this.context = context;
        this.deviceId = DeviceIdStore.getInstance().getDeviceId();
    }

    protected Void runTask(Void... params) {
        checkRemoteWipe();
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.runTask((Void[]) params);
    }

    private void fetchDeviceStatus(String root, ArrayList<SFDeviceUserWipe> usersToWipe, ArrayList<SFUser> lockedUsers) {
        try {
            com.pelvaro.sharefile.api.j.b_2 SFClient = new com.pelvaro.sharefile.api.j.b_2("g", root);
            // Only a result that is an SFDeviceStatus contributes. Its users to wipe and locked
            // users are appended to the caller's lists, so both roots accumulate into the same
            // pair.
            SFODataObject object = SFClient.a(SFClient.t().a(SFClient.b(deviceId), false));
            if (object!=null) {
                if (object instanceof SFDeviceStatus) {
                    SFDeviceStatus dStatus = (SFDeviceStatus) object;
                    if (dStatus.getUsersToWipe()!=null) {
                        ArrayList<SFDeviceUserWipe> wipeUsers = dStatus.getUsersToWipe();
                        usersToWipe.addAll(wipeUsers);
                    }
                    if (dStatus.getLockedUsers()!=null) {
                        ArrayList<SFUser> locked = dStatus.getLockedUsers();
                        lockedUsers.addAll(locked);
                    }
                }
            }
        } catch (Exception ex) {
            // The exception is caught here so the other root is still queried, and the flag tells
            // the caller the lists may be incomplete.
            statusFetchFailed = true;
            Log2.errorWithThrowable("RemoteWipeTask", ex);
        }
    }

    private void checkRemoteWipe() {
        // Without a device id there is nothing to query, so the check returns before claiming the
        // running flag.
        if (AppUtils.isBlank(deviceId)) {
            Log2.logDebugCaller("DeviceID null. remote wipe status wont be checked");
            return;
        }
        synchronized (lock) {
            if (isRunning) {
                return;
            }
            isRunning = true;
        }

        SFDeviceStatus dStatus = buildDeviceStatus();

        // The cast holds because buildDeviceStatus stores a NoDuplicateList when it fetches. When
        // offline, the status lists are never set, and both handlers accept null lists.
        notifyLockedUsers((NoDuplicateList<SFUser>) dStatus.getLockedUsers());
        handleUsersToWipe(dStatus.getUsersToWipe());


        synchronized (lock) {
            isRunning = false;
        }

    }

    private void notifyLockedUsers(NoDuplicateList<SFUser> locked) {
        if (locked != null && locked.size() != 0) {
            AbsChangeUserBroadcastReceiver.lockUsers(context, locked);
        }
    }

    private void handleUsersToWipe(ArrayList<SFDeviceUserWipe> users) {

        Log2.debug("RemoteWipeTask", "!!!!!onWipe");
        if (users == null) {
            users = new ArrayList<>();
        }

        ArrayList<UserDataWipeTask.WipeTarget> targets = new ArrayList<>();
        ArrayList<SFDeviceUserWipe> staleUsers = new ArrayList<>();

        for (SFDeviceUserWipe user : users) {
            // Entries are matched to local accounts by id. A match becomes a wipe target carrying
            // its server entry; a miss is treated as stale.
            AccountModel vm = ViewModels.instance().getAccountManager().findAccount(user.getId());
            if (vm != null) {
                UserDataWipeTask.WipeTarget target = new UserDataWipeTask.WipeTarget(vm, user);
                targets.add(target);
            } else {
                staleUsers.add(user);
            }
        }

        //report the stale entries
        reportStaleEntries(staleUsers);
        // performWipe is called directly on this background thread rather than by executing the
        // task, and it is called even when targets is empty.
        UserDataWipeTask task = new UserDataWipeTask(context, targets, WipeType.REMOTE_WIPE);
        task.performWipe();
    }

    private void reportStaleEntries(ArrayList<SFDeviceUserWipe> users) {
        try {
            if (users == null || users.size() == 0) {
                return;
            } else {
                Log2.debug("RemoteWipeTask", "Server has stale entries to wipe. Sending response for number of users =  " + users.size());

                SFDeviceWipeReport dReport = new SFDeviceWipeReport();
                dReport.setLogs(new ArrayList<SFDeviceLogEntry>());
                // None of these entries has a local account, and each one is marked successful
                // with the string "true" before the report is sent.
                for (SFDeviceUserWipe wipeResult : users) {
                    wipeResult.setSuccess("true");
                }
                dReport.setWipeResults(users);

                // The report goes only to the first of the two roots queried in buildDeviceStatus.
                com.pelvaro.sharefile.api.j.b_2 SFClient = new com.pelvaro.sharefile.api.j.b_2("g", ".bradarex.com");
                SFClient.a(SFClient.t().a(SFClient.b(deviceId), dReport, false));
            }
        } catch (Exception ex) {
            Log2.errorWithThrowable("RemoteWipeTask", ex);
        }
    }

    public SFDeviceStatus buildDeviceStatus() {
        SFDeviceStatus dStatus;

        // When offline or with no device id, an empty SFDeviceStatus is returned and no lock
        // states change.
        if (deviceId != null && ViewModels.getConnectionState().getOnlineProperty().getValue()) {
            NoDuplicateList<SFUser> locked = new NoDuplicateList<SFUser>();
            NoDuplicateList<SFDeviceUserWipe> usersToWipe = new NoDuplicateList<SFDeviceUserWipe>();
            statusFetchFailed = false;
            fetchDeviceStatus(".bradarex.com",usersToWipe,locked);
            fetchDeviceStatus(".sharefile.eu",usersToWipe,locked);

            dStatus = new SFDeviceStatus();
            dStatus.setLockedUsers(locked);
            dStatus.setUsersToWipe(usersToWipe);
            // Lock states are applied only when both fetches succeeded. applyLockState unlocks any
            // account missing from the list, so a partial list would unlock accounts that the
            // failed root still lists as locked.
            if (!statusFetchFailed) {
                markLockedAccounts(locked);
            }
        } else {
            dStatus = new SFDeviceStatus();
        }
        return dStatus;
    }

    private void markLockedAccounts(ArrayList<SFUser> locked) {
        AccountModel[] accounts = ViewModels.instance().getAccountManager().getAllAccounts();

        if (accounts !=null && accounts.length>0) {
            for (AccountModel vm:accounts) {
                // Standalone account models are skipped and keep whatever lock state they already
                // have.
                if (vm instanceof StandAloneAccountViewModel) continue;

                applyLockState(vm,locked);
            }
        }
    }

    /**
     * Ids are compared ignoring case. Example: with a server locked list of [ABC], a local
     * unlocked account abc is locked and saved, and a local locked account xyz is unlocked and
     * saved. The account service is called only when the state actually changes.
     */
    private void applyLockState(AccountModel uViewModel, ArrayList<SFUser> locked) {
        for (SFUser user:locked) {
            String uid = user.getId();
            String userId = uViewModel.getUserId();
            if (uid.equalsIgnoreCase(userId)) {
                if (uViewModel.getLockedProperty().getValue() == false ) {
                    uViewModel.setLocked(true);
                    ServiceLocator2.getAccountService().update(uViewModel);
                }
                return;
            }
        }

        // the account is not in the server's locked list, so unlock it if needed
        if (uViewModel.getLockedProperty().getValue() == true) {
            uViewModel.setLocked(false);
            ServiceLocator2.getAccountService().update(uViewModel);
        }

    }


}
