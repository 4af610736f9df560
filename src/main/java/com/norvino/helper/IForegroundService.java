/*
 * Cross-process calls pass through two halves. On the service side, Stub unpacks each incoming
 * transaction and calls the abstract methods. On the caller side, Proxy packs the arguments into a
 * Parcel and transacts with the remote binder. asInterface chooses between the two, and both sides
 * must agree on the descriptor, the transaction codes and the order of the written values.
 */
package com.norvino.helper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of the foreground notification service: post a notification that keeps
 * the service in the foreground, or take it down. Written as the AIDL compiler writes it.
 */
public interface IForegroundService extends IInterface {

    void postNotification(int notificationId, String channelId, String contentTitle, String contentText,
            String pendingClazz, int logoId) throws RemoteException;

    void cancelNotification(int notificationId) throws RemoteException;

    abstract class Stub extends Binder implements IForegroundService {
        /**
         * The proxy writes this into each request and the stub checks it with enforceInterface, so
         * both sides must use this exact string.
         */
        private static final String DESCRIPTOR = "com.norvino.helper.IForegroundService";
        /**
         * The codes number the methods from FIRST_CALL_TRANSACTION; changing one on only one side
         * routes calls to the wrong method.
         */
        static final int TRANSACTION_postNotification = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_cancelNotification = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering this object under the descriptor is what lets queryLocalInterface find
            // it when the caller and the service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IForegroundService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls skip the parcels;
            // otherwise a Proxy marshals them.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IForegroundService) {
                return (IForegroundService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_postNotification:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the proxy's write order: an int, four strings, then an
                    // int. Swapping any read gives the values to the wrong parameters.
                    postNotification(data.readInt(), data.readString(), data.readString(), data.readString(),
                            data.readString(), data.readInt());
                    // Writing no exception lets the proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_cancelNotification:
                    data.enforceInterface(DESCRIPTOR);
                    cancelNotification(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IForegroundService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void postNotification(int notificationId, String channelId, String contentTitle, String contentText,
                    String pendingClazz, int logoId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(notificationId);
                    data.writeString(channelId);
                    data.writeString(contentTitle);
                    data.writeString(contentText);
                    data.writeString(pendingClazz);
                    data.writeInt(logoId);
                    // Flags 0 make this a two-way call, so transact waits for the stub's reply
                    // before readException checks it.
                    remote.transact(TRANSACTION_postNotification, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are taken from a pool and returned to it here, even if transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelNotification(int notificationId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(notificationId);
                    remote.transact(TRANSACTION_cancelNotification, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
