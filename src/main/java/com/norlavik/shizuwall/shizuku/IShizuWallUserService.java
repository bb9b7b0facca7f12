/*
 * Declares the binder calls the app makes to its Shizuku user service: running a shell command,
 * switching the firewall chain, and starting or stopping the foreground watch. On the app side,
 * Proxy writes the interface token and the arguments, makes a blocking transact, then reads the
 * exception status and the results. In the service, Stub checks the token, calls the
 * implementation, and writes the status and results back. For each call, one side must read the
 * parcel in exactly the order the other side wrote it.
 */
package com.norlavik.shizuwall.shizuku;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import unnamed.ShellResult;

/** The binder interface of the app's Shizuku user service, in the form AIDL gives it. */
public interface IShizuWallUserService extends IInterface {
    String DESCRIPTOR = "com.norlavik.shizuwall.shizuku.IShizuWallUserService";
    /**
     * The four codes count up from FIRST_CALL_TRANSACTION, and Stub's switch and Proxy use the
     * same constants, so each call reaches the method with the matching number.
     */
    int TRANSACTION_execute = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_setFirewallChainEnabled = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_startForegroundWatch = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_stopForegroundWatch = IBinder.FIRST_CALL_TRANSACTION + 3;

    /** Runs a shell command with the service's rights. */
    ShellResult execute(String command) throws RemoteException;

    /** Turns the firewall chain on or off; "OK" on success, else the error. */
    String setFirewallChainEnabled(boolean enabled) throws RemoteException;

    /** Tells [callback] each change of the app in front, until stopForegroundWatch. */
    void startForegroundWatch(IForegroundWatchCallback callback) throws RemoteException;

    /**
     * Ends the watch begun by startForegroundWatch.
     */
    void stopForegroundWatch() throws RemoteException;

    abstract class Stub extends Binder implements IShizuWallUserService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IShizuWallUserService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IShizuWallUserService ? (IShizuWallUserService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_execute: {
                    data.enforceInterface(DESCRIPTOR);
                    ShellResult result = execute(data.readString());
                    // The status header goes first because Proxy's readException reads it before
                    // any field. The three fields follow as stdout, exitCode, stderr, which is the
                    // order Proxy.execute reads them.
                    reply.writeNoException();
                    reply.writeString(result.stdout);
                    reply.writeInt(result.exitCode);
                    reply.writeString(result.stderr);
                    return true;
                }
                case TRANSACTION_setFirewallChainEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int: Proxy writes 1 or 0, and any non-zero value
                    // reads as true.
                    String result = setFirewallChainEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_startForegroundWatch: {
                    data.enforceInterface(DESCRIPTOR);
                    // asInterface wraps the strong binder read here, as a Proxy across processes,
                    // so the watch thread's calls reach the app's callback.
                    startForegroundWatch(IForegroundWatchCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopForegroundWatch: {
                    data.enforceInterface(DESCRIPTOR);
                    stopForegroundWatch();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    final class Proxy implements IShizuWallUserService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public ShellResult execute(String command) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(command);
                // Flags 0 make the call synchronous, so the reply is filled in before it is read.
                remote.transact(TRANSACTION_execute, data, reply, 0);
                // Rethrows any exception recorded in the reply, before any field is read.
                reply.readException();
                String stdout = reply.readString();
                int exitCode = reply.readInt();
                return new ShellResult(stdout, exitCode, reply.readString());
            } finally {
                // Recycled in finally so that both parcels return to the pool even when transact
                // or a read throws.
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public String setFirewallChainEnabled(boolean enabled) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(enabled ? 1 : 0);
                remote.transact(TRANSACTION_setFirewallChainEnabled, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void startForegroundWatch(IForegroundWatchCallback callback) throws RemoteException {
            transactVoid(TRANSACTION_startForegroundWatch, callback);
        }

        @Override
        public void stopForegroundWatch() throws RemoteException {
            transactVoid(TRANSACTION_stopForegroundWatch, null);
        }

        /**
         * Shared by start and stop: only the start call writes the callback binder after the
         * token, while stop sends the token alone and passes null.
         */
        private void transactVoid(int code, IForegroundWatchCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                if (code == TRANSACTION_startForegroundWatch) {
                    // writeStrongBinder sends the callback object itself, so the service holds a
                    // live reference to the app's Stub.
                    data.writeStrongBinder(callback.asBinder());
                }
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
