/*
 * Service base that initialises AppViewModel with the concrete class name in onCreate and routes
 * binding and start commands through hook chains, so a subclass can step in at any link.
 */
package com.bradarex.mobile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bradarex.mvvm.app.AppViewModel;

public abstract class SFService extends Service {
    /**
     * Bind chain: createBinder, onServiceBind, handleBind, then onBindService, whose null default
     * gives clients no binder.
     */
    protected IBinder createBinder(Intent intent){return onServiceBind(intent);}
    protected IBinder onServiceBind(Intent intent){return handleBind(intent);}
    protected IBinder handleBind(Intent intent){return onBindService(intent);}
    protected IBinder onBindService(Intent intent){return null;}
    protected int handleStartCommand(Intent intent, int flags, int startId){
        return onStartService(intent, flags, startId);
    }
    protected int onStartService(Intent intent, int flags, int startId){
        // The start chain ends in Service's own onStartCommand, whose return value sets the
        // restart behaviour.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppViewModel.getInstance().initForComponent(getClass().getSimpleName());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return createBinder(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return handleStartCommand(intent,flags,startId);
    }
}
