/*
 * Shows a message carried by the finish broadcast in a dialog and logs the user out once that
 * dialog is dismissed. create builds one handler for an activity and registers its receiver right
 * away; the owning activity calls unregister to release that registration.
 */
package com.bradarex.mobile.broadcastreceiver;

import com.bradarex.mvvm.ay.AccountModel;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;

public class FinishActivityBroadcastHandler {


    /**
     * The action string doubles as the extra key that holds the message text.
     */
    public static final IntentFilter finishFilter=new IntentFilter("com.bradarex.mobile.shared.finish_with_message");

    private Activity activity = null;
    private BroadcastReceiver receiver = null;

    private FinishActivityBroadcastHandler(Activity activity)
    {
        this.activity = activity;

        Log2.debug("FinishActivityBroadcastHandler", "Insatlled Acc Finish with Broadcast receiver");
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Log2.debug("FinishActivityBroadcastHandler", "BCAST: Recieved Finish with message Broadcast");
                String message = intent.getStringExtra("com.bradarex.mobile.shared.finish_with_message");

                // The logout sits in the dismiss listener, so it runs however the dialog is
                // closed.
                Dialog dial = UiUtils.showDialog(activity, activity.getString(R.string.strSharefile), message, activity.getString(R.string.strOK), null, null, null);
                // On dismiss of the popup
                dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ViewModels.getAccountManager().setCurrentAccount((AccountModel) null);
                    }
                });
            }
        };

        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, finishFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, finishFilter);
        }
    }

    /**
     * Returns null for a null activity or when construction throws, so callers check the result
     * before calling unregister.
     */
    public static FinishActivityBroadcastHandler create(Activity activity)
    {
        FinishActivityBroadcastHandler handler = null;
        try{
            if(activity != null)
            { handler =  new FinishActivityBroadcastHandler(activity); }
        }
        catch(Exception ex)
        {
            Log2.errorWithThrowable("FinishActivityBroadcastHandler", ex);
        }

        return handler;
    }

    public void unregister()
    {
        Log2.debug("FinishActivityBroadcastHandler", "UN-REG Broadcast receiver");
        if(activity != null && receiver != null)
        {
            // unregistering fails if the receiver is not registered
            try {
                activity.unregisterReceiver(receiver);
            }
            catch(Exception error){
                Log2.errorWithThrowable("FinishActivityBroadcastHandler", error);
            }
            // The receiver reference is dropped even when unregistering threw, so a second call
            // does nothing.
            receiver = null;
        }
    }
}
