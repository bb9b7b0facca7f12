package moe.shizuku.standin;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

import moe.shizuku.server.IRemoteProcess;
import moe.shizuku.server.IShizukuApplication;
import moe.shizuku.server.IShizukuService;
import moe.shizuku.server.IShizukuServiceConnection;
import rikka.shizuku.Shizuku;

/**
 * Stand-in for the Shizuku server (not Shizuku's code): hands the app its binder, answers the
 * version and permission checks, and starts the user services that the app asks for in this
 * process, so their commands run through the app's own service code on the device stand-in.
 */
public final class ShizukuServerStandIn extends IShizukuService.Stub {
    private static final int VERSION = 13;
    private static final int SHELL_UID = 2000;

    private final Context context;
    private final Map<String, IBinder> userServices = new HashMap<>();
    private volatile boolean permissionGranted;

    private ShizukuServerStandIn(Context context, boolean permissionGranted) {
        this.context = context;
        this.permissionGranted = permissionGranted;
    }

    /** Starts the server and hands its binder to the app, as the Shizuku app does at its start. */
    public static ShizukuServerStandIn start(Context context, boolean permissionGranted) {
        ShizukuServerStandIn server = new ShizukuServerStandIn(context, permissionGranted);
        Shizuku.onBinderReceived(server, context.getPackageName());
        return server;
    }

    /** Stops the server: the app sees the binder die. */
    public static void stop() {
        Shizuku.onBinderReceived(null, null);
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    @Override
    public int getUid() {
        return SHELL_UID;
    }

    @Override
    public int checkPermission(String permission) {
        // Grants every permission (0 is PERMISSION_GRANTED), where Shizuku's server checks it for
        // its own uid.
        return 0;
    }

    @Override
    public boolean checkSelfPermission() {
        return permissionGranted;
    }

    @Override
    public boolean shouldShowRequestPermissionRationale() {
        return false;
    }

    /**
     * Does nothing: no confirmation is shown and no result reaches the app, so the grant stays as
     * passed to start().
     */
    @Override
    public void requestPermission(int requestCode) {
    }

    @Override
    public void attachApplication(IShizukuApplication application, Bundle args) throws RemoteException {
        Bundle reply = new Bundle();
        reply.putInt("shizuku:attach-reply-uid", SHELL_UID);
        reply.putInt("shizuku:attach-reply-version", VERSION);
        reply.putBoolean("shizuku:attach-reply-permission-granted", permissionGranted);
        application.bindApplication(reply);
    }

    /** Creates the named service class (with a Context constructor if it has one) and connects it. */
    @Override
    public int addUserService(IShizukuServiceConnection connection, Bundle args) throws RemoteException {
        // Creates the service inside this process, where Shizuku starts it in a process of its
        // own; a class already created reuses its binder.
        ComponentName component = args.getParcelable("shizuku:user-service-arg-component");
        IBinder service = userServices.get(component.getClassName());
        if (service == null) {
            try {
                Class<?> type = Class.forName(component.getClassName());
                try {
                    service = (IBinder) type.getConstructor(Context.class).newInstance(context);
                } catch (NoSuchMethodException e) {
                    service = (IBinder) type.getConstructor().newInstance();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot start user service " + component, e);
            }
            userServices.put(component.getClassName(), service);
        }
        connection.connected(service);
        return 0;
    }

    @Override
    public int removeUserService(IShizukuServiceConnection connection, Bundle args) {
        ComponentName component = args.getParcelable("shizuku:user-service-arg-component");
        if (component != null) {
            userServices.remove(component.getClassName());
        }
        return 0;
    }

    @Override
    public IRemoteProcess newProcess(String[] cmd, String[] env, String dir) {
        // Throws, where Shizuku would spawn the process.
        throw new UnsupportedOperationException("newProcess");
    }

    @Override
    public String getSELinuxContext() {
        return "u:r:shell:s0";
    }

    @Override
    public String getSystemProperty(String name, String defaultValue) {
        // Always returns the default, never a device property.
        return defaultValue;
    }

    @Override
    public void setSystemProperty(String name, String value) {
    }

    /**
     * Ignored here: the server keeps running, while Shizuku's exits.
     */
    @Override
    public void exit() {
    }

    @Override
    public void attachUserService(IBinder binder, Bundle options) {
    }

    @Override
    public void dispatchPackageChanged(android.content.Intent intent) {
    }

    @Override
    public boolean isHidden(int uid) {
        return false;
    }

    @Override
    public void dispatchPermissionConfirmationResult(int requestUid, int requestPid, int requestCode, Bundle data) {
    }

    @Override
    public int getFlagsForUid(int uid, int mask) {
        return 0;
    }

    @Override
    public void updateFlagsForUid(int uid, int mask, int value) {
    }
}
