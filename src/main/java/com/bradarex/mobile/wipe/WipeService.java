/*
 * Bound service that receives commands as Messenger messages. A message whose arg1 is 4 starts a
 * RemoteWipeTask, and every other value is only logged. START_STICKY asks the system to restart
 * the service if it is killed.
 */
package com.bradarex.mobile.wipe;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.SFService;

public class WipeService extends SFService {

    public WipeService() {

    }

    /**
     * The handler is built while the service object is constructed, so it uses that thread's
     * looper, and messages are handled there.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler());

    @Override
    public int handleStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public IBinder handleBind(Intent intent) {
        return messenger.getBinder();
    }

    public class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log2.debug("WipeService", "IncomingHandler.handleMessage: arg1=" + msg.arg1);
            switch (msg.arg1) {
                case 4:
                    // execute runs the task's background work on AsyncTask's default serial
                    // executor. RemoteWipeTask's own guard drops the request if a check is already
                    // running.
                    new RemoteWipeTask(WipeService.this).execute((Void[]) null);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log2.debug("WipeService", "onServiceConnected");
        }
    
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log2.debug("WipeService", "onServiceDisconnected");
            unbindService(serviceConnection);
        }
    };


}
