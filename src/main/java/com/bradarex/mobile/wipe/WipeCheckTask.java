/*
 * Runs the shared device-status query and reports through the callback whether any users-to-wipe
 * entry has an id equal, ignoring case, to the device id given here. It reuses the parent's
 * running guard, so when another check is already running it skips the query and the callback
 * receives false.
 */
package com.bradarex.mobile.wipe;

import android.content.Context;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFDeviceStatus;
import com.pelvaro.sharefile.api.models.SFDeviceUserWipe;
import com.bradarex.core.log.Log2;

import java.util.ArrayList;

public class WipeCheckTask extends RemoteWipeTask {
    private boolean foundWipe = false;
    private final ResultCallback callback;
    /**
     * Used only for the comparison; buildDeviceStatus still queries with the parent's id taken
     * from DeviceIdStore.
     */
    private final String deviceId;

    public WipeCheckTask(Context context, ResultCallback<Boolean> callback, String deviceId) {
        super(context);
        this.callback = callback;
        this.deviceId = deviceId;
    }

    private synchronized void checkRemoteWipe() {
        synchronized (lock) {
            if (isRunning) {
                return;
            }
            isRunning = true;
        }

        try {
            SFDeviceStatus status = buildDeviceStatus();
            ArrayList<SFDeviceUserWipe> users = status.getUsersToWipe();
            if (users != null && users.size() > 0) {
                for (SFDeviceUserWipe user : users) {
                    if (deviceId.equalsIgnoreCase(user.getId())) {
                        foundWipe = true;
                        break;

                    }
                }
            }
        } catch (Exception ex) {
            Log2.errorWithThrowable("chkwipe", ex);
        }

        synchronized (lock) {
            isRunning = false;
        }

    }

    @Override
    protected Void runTask(Void... params) {
        checkRemoteWipe();
        return null;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return runTask((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        // onPostExecute runs on the main thread, so the callback is invoked there after the
        // background check has set foundWipe.
        this.notifyResult((Void) o);
    }

    protected void notifyResult(Void aVoid) {
        if (callback!=null) {
            callback.onResult(Boolean.valueOf(foundWipe));
        }
    }
}
