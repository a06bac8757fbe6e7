package com.bradarex.mobile.sync3;

import android.content.Intent;
import android.os.IBinder;

import com.bradarex.mobile.SFService;

/**
 * Exposes the AccountAuthenticator's binder to the system. The authenticator is created in
 * onCreate, before any binding is served.
 */
public class AccountAuthenticatorService extends SFService {
    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();

        // Create a new authenticator object
        this.authenticator = new AccountAuthenticator(this);
    }

    /*
     * When the system binds to this Service to make the RPC call
     * return the authenticator's IBinder.
     */
    @Override
    public IBinder onServiceBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
