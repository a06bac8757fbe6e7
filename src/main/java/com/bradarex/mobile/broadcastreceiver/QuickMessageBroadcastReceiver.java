/*
 * Shows the text in the quick-message extra as a long toast; a missing intent, extras bundle or
 * message shows nothing.
 */
package com.bradarex.mobile.broadcastreceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.SFBroadcastReceiver;

public class QuickMessageBroadcastReceiver extends SFBroadcastReceiver{

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        Log2.debug("QuickMessageBroadcastReceiver", "receive quickmessage broadcast");
        if(intent != null){
            Bundle extras = intent.getExtras();
            if(extras != null){
                String msg = extras.getString("com.bradarex.mobile.brodacast.quickmessage.message");
                if(msg!=null){
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }


}
