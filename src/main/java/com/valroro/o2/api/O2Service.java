package com.valroro.o2.api;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class O2Service extends Service {

    public static final String TAG = "O2Service";
    public static final boolean DEBUG = true;

    /**
     * Local binder: getService hands back the service object itself. This cast only works for
     * clients in the same process.
     */
    public class O2ServiceBinder extends Binder {
        public O2Service getService() {
            // Return this instance so clients can call public methods
            return O2Service.this;
        }
    }

    /**
     * Return the communication channel to the o2 Service.
     *
     * @param intent The Intent that was used to bind to this service.
     *
     * @return Return an IBinder through which clients can call on to the o2 Service.
     */
    @Override
    public IBinder onBind (Intent intent) {
        return binder;
    }

    /**
     * One binder per service instance, returned for every bind intent.
     */
    private O2ServiceBinder binder = new O2ServiceBinder();
}
