/*
 * Declares a Binder contract with one call that fetches a policies string from a service that may
 * run in another process. The service subclasses Stub and implements getPolicies, and Stub's
 * constructor registers it under the descriptor string. Clients pass the IBinder they received to
 * asInterface. They get back either the Stub itself, when it runs in the same process, or a Proxy
 * that packs the call into Parcels. Proxy and Stub must agree on the descriptor token and the call
 * code, so a change on one side needs the same change on the other.
 */
package com.pelvaro.mdx.sdk.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ICtxAppManager extends IInterface {
    public abstract String getPolicies() throws RemoteException;

    public static abstract class Stub extends Binder
            implements ICtxAppManager {
        private static final String DESCRIPTOR = "com.pelvaro.mdx.sdk.interfaces.ICtxAppManager";
        static final int TRANSACTION_getPolicies = 1;

        public Stub() {
            attachInterface(this, "com.pelvaro.mdx.sdk.interfaces.ICtxAppManager");
        }

        /**
         * A null binder gives null. queryLocalInterface finds the object registered by
         * attachInterface only within the caller's process, so local callers skip parceling
         * entirely.
         */
        public static ICtxAppManager asInterface(IBinder binder) {
            ICtxAppManager manager;
            if (binder == null)
                manager = null;
            else {
                IInterface localInterface = binder.queryLocalInterface("com.pelvaro.mdx.sdk.interfaces.ICtxAppManager");
                if (localInterface != null && localInterface instanceof ICtxAppManager)
                    manager = (ICtxAppManager) localInterface;
                else
                    manager = new Proxy(binder);
            }
            return manager;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean handled = true;
            switch (code) {
                default:
                    handled = super.onTransact(code, data, reply, flags);
                    break;
                // IBinder.INTERFACE_TRANSACTION asks for the descriptor, and the reply carries
                // only that string without calling any method.
                case 1598968902:
                    reply.writeString("com.pelvaro.mdx.sdk.interfaces.ICtxAppManager");
                    break;
                case 1:
                    // Rejects the call unless the request starts with the matching token written
                    // by the Proxy's writeInterfaceToken.
                    data.enforceInterface("com.pelvaro.mdx.sdk.interfaces.ICtxAppManager");
                    String policies = getPolicies();
                    reply.writeNoException();
                    reply.writeString(policies);
            }
            return handled;
        }

        private static class Proxy
                implements ICtxAppManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.pelvaro.mdx.sdk.interfaces.ICtxAppManager";
            }

            public String getPolicies()
                    throws RemoteException {
                String policies;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelvaro.mdx.sdk.interfaces.ICtxAppManager");
                    // Flags 0 make this a blocking two-way call, and code 1 must match the Stub's
                    // case 1.
                    this.mRemote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side reported, which is why the string is
                    // read only after the no-exception header the Stub writes first.
                    reply.readException();
                    policies = reply.readString();
                    return policies;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
