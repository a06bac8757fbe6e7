/*
 * Recomputes connectivity on each broadcast and publishes it to the shared layout state.
 * leftVisible means connected, and rightVisible means connected over Wi-Fi or ethernet.
 */
package com.bradarex.mvvm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.SFBroadcastReceiver;
import com.bradarex.mvvm.layout.LayoutState;
import com.bradarex.mvvm.services.ReadPolicy;
import com.bradarex.mvvm.services.ServiceLocator2;

public class NetworkReceiver extends SFBroadcastReceiver {
	
    @Override
    public void handleReceive(Context context, Intent intent) {
		
		updateNetworkState(context, ReadPolicy.ReadSource.READ_FROM_NETWORK);
    }
	
	
	/**
	 * Ethernet counts as Wi-Fi here. On such a link, isConnected is replaced by the read policy's
	 * answer for readSource and the policy is reset, so a live Wi-Fi link can still publish false
	 * for both flags. A mobile link gives leftVisible true and rightVisible false.
	 */
	public static void updateNetworkState(Context context, ReadPolicy.ReadSource readSource){
		ConnectivityManager connectivityManager =
	            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
	    boolean isConnected = (activeNetInfo != null && activeNetInfo.isConnected());
	    boolean isWiFi = false;
	    if (isConnected) {
	    	switch (activeNetInfo.getType()) {

		        case ConnectivityManager.TYPE_ETHERNET:
		        case ConnectivityManager.TYPE_WIFI:
		            isWiFi = true;
		            break;
		        default:
		            break;
		        }
	    }

	    // Assumes the registry's layout state source is a LayoutState; anything else throws
	    // ClassCastException.
	    LayoutState connectionState = (LayoutState) ViewModels.getConnectionState();
	    
	    if(isConnected && isWiFi) {
            isConnected = ServiceLocator2.getReadPolicy().shouldRead(readSource);
            ServiceLocator2.getReadPolicy().reset();
        }

	    
	    Log2.debug("NetworkReceiver", "Network status changed: " + 
		   		"Connected=" + isConnected + ", " +
		   		"WIFI=" + isWiFi);
	    connectionState.leftVisible.set(isConnected);
	    connectionState.rightVisible.set(isConnected && isWiFi);
	}


}
