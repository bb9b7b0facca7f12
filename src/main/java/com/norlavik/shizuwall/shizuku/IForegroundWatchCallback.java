/*
 * Declares the one-way binder callback that carries each change of the foreground package. The
 * Proxy writes the interface token and the package name and sends them without waiting. The Stub
 * on the receiving side checks the token, reads the name and calls onForegroundChanged.
 * asInterface returns the local object when the binder lives in the same process, and otherwise
 * wraps it in a Proxy.
 */
package com.norlavik.shizuwall.shizuku;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The Shizuku user service's foreground watch calls back through this binder, in the form AIDL gives it. */
public interface IForegroundWatchCallback extends IInterface {
    String DESCRIPTOR = "com.norlavik.shizuwall.shizuku.IForegroundWatchCallback";
    /**
     * Stub and Proxy must agree on this code; the Stub passes any other code on to
     * Binder.onTransact.
     */
    int TRANSACTION_onForegroundChanged = IBinder.FIRST_CALL_TRANSACTION;

    /** The app in front is now [packageName]. */
    void onForegroundChanged(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IForegroundWatchCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IForegroundWatchCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IForegroundWatchCallback ? (IForegroundWatchCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onForegroundChanged) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException if the token that Proxy wrote does not match DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            onForegroundChanged(data.readString());
            return true;
        }
    }

    final class Proxy implements IForegroundWatchCallback {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void onForegroundChanged(String packageName) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(packageName);
                // FLAG_ONEWAY with no reply parcel makes the call return without waiting for the
                // receiver, so a slow receiver does not hold up the sender's polling loop.
                remote.transact(TRANSACTION_onForegroundChanged, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }
    }
}
