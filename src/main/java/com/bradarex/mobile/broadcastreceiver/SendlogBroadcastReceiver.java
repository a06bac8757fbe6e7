/*
 * Sends queued diagnostic logs whenever a connectivity change finds an active network that is
 * connected or connecting.
 */
package com.bradarex.mobile.broadcastreceiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.SFBroadcastReceiver;
import com.bradarex.mobile.sendlog.DiagnosticsPresenter;
import com.bradarex.mobile.shared.h.LocalInfoStore;

public class SendlogBroadcastReceiver extends SFBroadcastReceiver{

    @Override
	public void onBroadcastReceived(Context context, Intent intent) {
        Log2.debug("app", "Network connectivity change");

        ConnectivityManager manager = (ConnectivityManager)context.getSystemService (Context.CONNECTIVITY_SERVICE);
        // A null result means no active network and counts as disconnected.
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            // a network is available, send the pending logs
            DiagnosticsPresenter sendlogDriver = DiagnosticsPresenter.getInstance(context, null, LocalInfoStore.getInstance());
            sendlogDriver.sendQueuedLogs();
        }
        else {
            // When offline, the noConnectivity extra only decides whether a debug line is written;
            // queued logs wait for a later change.
            if(intent.getBooleanExtra("noConnectivity", false)){
                Log2.debug("CrashReportBroadcastReceiver", "There's no network connectivity");
            }
        }
	} 
}
