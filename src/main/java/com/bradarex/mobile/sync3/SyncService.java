/*
 * Gives the sync framework the binder of one FileSyncAdapter shared by every instance of this
 * service in the process.
 */
package com.bradarex.mobile.sync3;

import android.content.Intent;
import android.os.IBinder;

import com.bradarex.mobile.SFService;
import com.bradarex.mobile.shared.util.ValueHolder;

public class SyncService extends SFService {
    /**
     * Static, so the adapter and its cancel flag outlive any single service instance; it is
     * created once, under the holder's lock, with the application context.
     */
    private static final ValueHolder<FileSyncAdapter> syncAdapterHolder = new ValueHolder<>();

    @Override
    public void onCreate() {
        super.onCreate();

        synchronized (syncAdapterHolder) {
            FileSyncAdapter adapter = syncAdapterHolder.getValue();
            if (adapter == null) {
                adapter = new FileSyncAdapter(getApplicationContext(), true);

                syncAdapterHolder.setValue(adapter);
            }
        }
    }

    @Override
    public IBinder onServiceBind(Intent intent) {
        // Relies on onCreate having filled the holder before any bind.
        FileSyncAdapter adapter = syncAdapterHolder.getValue();
        return adapter.getSyncAdapterBinder();
    }
}
