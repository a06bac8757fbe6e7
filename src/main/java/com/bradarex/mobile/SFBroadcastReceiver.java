/*
 * Broadcast receiver base that, for each broadcast, initialises AppViewModel with the concrete
 * class name and then passes the intent into a hook chain ending at onReceived.
 */
package com.bradarex.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradarex.mvvm.app.AppViewModel;

public abstract class SFBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        AppViewModel.getInstance().initForComponent(getClass().getSimpleName());
        // Overriding a link without calling super ends the chain there; for example, overriding
        // handleReceive means onReceived is not called.
        onReceiveIntent(context,intent);
    }
    // The subclasses name this hook in four ways; each default hands the intent to the next name.
    protected void onReceiveIntent(Context context, Intent intent){
        handleReceive(context,intent);
    }
    protected void handleReceive(Context context, Intent intent){
        onBroadcastReceived(context,intent);
    }
    protected void onBroadcastReceived(Context context, Intent intent){
        onReceived(context,intent);
    }
    protected void onReceived(Context context, Intent intent){}
}
