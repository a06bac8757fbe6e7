/*
 * Keeps one shared binding to WipeService and sends wipe-check requests to it through a Messenger.
 * A request made before the service connects, or whose send fails, is flagged as pending and sent
 * again from onServiceConnected. A disconnect clears the messenger and tries to bind again.
 */
package com.bradarex.mobile.wipe;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.fileactions.AppUtils;

public class WipeServiceManager
{
    private final Context context;
    
    /**
     * Non-null only between a connect and the next disconnect; requestWipeCheck uses it to decide
     * whether to send now or defer.
     */
    private Messenger messenger = null;
    
    /**
     * Set when a request could not be delivered and cleared just before each send attempt.
     */
    private boolean pendingWipeCheck = false;
    
    public WipeServiceManager(Context context) {
        super();
        this.context = context;
    }

    private static final Object lock = new Object();

    private static WipeServiceManager instance;

    /**
     * Creates the single instance under a static lock; only the first caller's context is kept,
     * and later contexts are ignored.
     */
    public static WipeServiceManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new WipeServiceManager(context);
            }
        }
        return instance;
    }
    
    private ServiceConnection connection =
        new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                Log2.debug("WipeServiceManager", "onServiceConnected");
                
                messenger = new Messenger(service);
                
                if (pendingWipeCheck)
                {
                    Log2.debug("WipeServiceManager", "Starting wipecheck due to pending request.");
                    requestWipeCheck();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                Log2.debug("WipeServiceManager", "onServiceDisconnected");
                
                messenger = null;
                
                bindWipeService();
            }
        };
        
    public void bindWipeService()
    {
        // Binds only when the service is not already running and a dialog can be shown. Otherwise
        // nothing happens, the messenger stays null and requests stay pending.
        if (!AppUtils.isServiceRunning(context, WipeService.class) && AppUtils.canShowDialog(context))
        {
            Intent i = new Intent(context, WipeService.class);
            context.bindService(i, connection, Context.BIND_AUTO_CREATE);
        }
    }
    
    public void requestWipeCheck()
    {
        if (messenger == null)
        {
            Log2.debug("WipeServiceManager", "pending wipe check due to NULL messenger");
            pendingWipeCheck = true;
            return;
        }

        pendingWipeCheck = false;
        Message m = new Message();
        m.arg1 = 4;

        try
        {
            messenger.send(m);
        }
        catch (RemoteException e)
        {
            // A failed send becomes pending again and is sent after the next connect.
            pendingWipeCheck = true;
            Log2.errorWithThrowable("WipeServiceManager", e);
        }
    }
}
