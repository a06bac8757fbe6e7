/*
 * Declares a two-call Binder contract that returns a policies XML string and a SAML token string
 * from a service that may live in another process. onTransact maps code 1 to getPoliciesXML and
 * code 2 to getSAMLToken. For each call it checks the interface token, writes a no-exception
 * header and then the string. Clients get an IMDXService through asInterface, which returns the
 * local Stub directly or a Proxy over the remote IBinder. Each Proxy method writes the token,
 * sends the matching code, and reads the header before the string, so both sides must keep the
 * same codes and read/write order.
 */
package com.pelvaro.mdx.sdk.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IMDXService extends IInterface {
    public abstract String getPoliciesXML() throws RemoteException;

    public abstract String getSAMLToken() throws RemoteException;

    public static abstract class Stub extends Binder
            implements IMDXService {
        private static final String DESCRIPTOR = "com.pelvaro.mdx.sdk.interfaces.IMDXService";
        /**
         * These call codes must stay equal to the literal 1 and 2 used in both the onTransact
         * switch and the Proxy's transact calls.
         */
        static final int TRANSACTION_getPoliciesXML = 1;
        static final int TRANSACTION_getSAMLToken = 2;

        public Stub() {
            attachInterface(this, "com.pelvaro.mdx.sdk.interfaces.IMDXService");
        }

        /**
         * A null binder gives null. A same-process caller gets the Stub registered by the
         * constructor and makes plain Java calls, while any other binder is wrapped in a new
         * Proxy.
         */
        public static IMDXService asInterface(IBinder binder) {
            IMDXService service;
            if (binder == null)
                service = null;
            else {
                IInterface localInterface = binder.queryLocalInterface("com.pelvaro.mdx.sdk.interfaces.IMDXService");
                if (localInterface != null && localInterface instanceof IMDXService)
                    service = (IMDXService) localInterface;
                else
                    service = new Proxy(binder);
            }
            return service;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean handled = true;
            switch (code) {
                // Codes not handled below go to Binder's own handling, and its result becomes the
                // return value.
                default:
                    handled = super.onTransact(code, data, reply, flags);
                    break;
                // IBinder.INTERFACE_TRANSACTION asks for the descriptor, and the reply holds only
                // that string.
                case 1598968902:
                    reply.writeString("com.pelvaro.mdx.sdk.interfaces.IMDXService");
                    break;
                case 1:
                    data.enforceInterface("com.pelvaro.mdx.sdk.interfaces.IMDXService");
                    String policiesXML = getPoliciesXML();
                    reply.writeNoException();
                    reply.writeString(policiesXML);
                    break;
                case 2:
                    // Each handled case checks the token separately, so a request carrying another
                    // interface's token fails before the getter runs.
                    data.enforceInterface("com.pelvaro.mdx.sdk.interfaces.IMDXService");
                    String samlToken = getSAMLToken();
                    reply.writeNoException();
                    reply.writeString(samlToken);
            }
            return handled;
        }

        private static class Proxy
                implements IMDXService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.pelvaro.mdx.sdk.interfaces.IMDXService";
            }

            public String getPoliciesXML()
                    throws RemoteException {
                String policiesXML;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelvaro.mdx.sdk.interfaces.IMDXService");
                    // Blocks until the service replies, and a failed delivery surfaces as
                    // RemoteException from transact.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    policiesXML = reply.readString();
                    return policiesXML;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getSAMLToken()
                    throws RemoteException {
                String samlToken;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelvaro.mdx.sdk.interfaces.IMDXService");
                    // Code 2 makes the Stub route this request to getSAMLToken. Reading then
                    // follows the same exception-then-string order as getPoliciesXML.
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    samlToken = reply.readString();
                    return samlToken;
                } finally {
                    // Recycling in finally returns both Parcels to the pool on every path,
                    // including thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
