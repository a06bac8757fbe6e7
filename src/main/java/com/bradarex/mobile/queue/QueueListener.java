/*
 * Calls onQueueChanged whenever an upload or download content update broadcast arrives; the
 * receiver is registered on construction and stays registered until stop is called.
 */
package com.bradarex.mobile.queue;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bradarex.mobile.SFBroadcastReceiver;

/**
 * Used to receive updates when the queue has changed
 */
public abstract class QueueListener extends SFBroadcastReceiver {

    private Context context;
    private IntentFilter filter = new IntentFilter();

    public QueueListener(Context context) {
        filter.addAction("com.bradarex.mobile.sfsync.uploadcontentupdated");
        filter.addAction("com.bradarex.mobile.sfsync.downloadcontentupdated");
        this.context = context;
        register(context);
    }

    private void register(Context context) {
        context.registerReceiver(this, filter);
    }

    /**
     * Clearing context makes a second call a no-op, so unregisterReceiver is not called twice.
     */
    private void unregister() {
        if (context!=null) {
            context.unregisterReceiver(this);
            context = null;
        }
    }

    /**
     * Accepts null, so callers can stop a listener that was never created.
     */
    public static void stop(QueueListener instance) {
        if (instance != null) {
            instance.unregister();
        }
    }


    @Override
    public void handleReceive(Context context, Intent intent) {
        onQueueChanged();
    }

    protected abstract void onQueueChanged();
}
