/*
 * One suspend lambda class serves six separate background jobs, chosen by kind and fed two untyped
 * arguments. create builds a fresh copy with the same kind and arguments for a new completion, and
 * invoke runs that copy's invokeSuspend. invokeSuspend switches on kind to run one of six jobs. It
 * can show an error toast, test whether a host and port accept a TCP connection, or build an
 * AppInfo for a package. It can also load an app icon, send a command to a local daemon over a
 * socket, or show a plain toast. No branch passes a continuation onward, so each one completes in
 * a single call.
 */
package unnamed;

import kotlin.io.CloseableKt;
import kotlin.text.Charsets;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.norlavik.shizuwall.R;
import com.norlavik.shizuwall.ui.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;

public final class CoroutineTask extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Picks the job; 0 to 4 have their own branches and every other value runs the plain-toast
     * branch.
     */
    public final int kind;

    /**
     * Its type depends on kind, for example the host String for kind 1 or the daemon bootstrap for
     * kind 4.
     */
    public final Object firstArg;

    public final Object secondArg;

    public CoroutineTask(Object firstArg, Object secondArg, Continuation continuation, int kind) {
        // Arity 2 matches Function2: a coroutine scope and a completion.
        super(2, continuation);
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        int i = kind;
        Object secondArg = this.secondArg;
        Object firstArg = this.firstArg;
        // The casts tie each kind to its argument types, so a mismatched pair throws
        // ClassCastException here. Any unlisted kind is rebuilt as kind 5.
        switch (i) {
            case 0:
                return new CoroutineTask((Context) firstArg, (Throwable) secondArg, completion, 0);
            case 1:
                return new CoroutineTask((String) firstArg, (Integer) secondArg, completion, 1);
            case 2:
                return new CoroutineTask((MainActivity) firstArg, (String) secondArg, completion, 2);
            case 3:
                return new CoroutineTask((MainActivity) firstArg, (AppInfo) secondArg, completion, 3);
            case 4:
                return new CoroutineTask((DaemonBootstrap) firstArg, (String) secondArg, completion, 4);
            default:
                return new CoroutineTask((Context) firstArg, (String) secondArg, completion, 5);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        // Kinds 0 and 5 drop the branch result and return Unit. The other kinds return the
        // branch's value: a Boolean, an AppInfo or null, an icon, or the daemon's reply string.
        switch (i) {
            case 0:
                ((CoroutineTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(unit);
                return unit;
            case 1:
                return ((CoroutineTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(unit);
            case 2:
                return ((CoroutineTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(unit);
            case 3:
                return ((CoroutineTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(unit);
            case 4:
                return ((CoroutineTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(unit);
            default:
                ((CoroutineTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int i = kind;
        boolean reachable = true;
        Unit unit = Unit.INSTANCE;
        Object secondArg = this.secondArg;
        Object firstArg = this.firstArg;
        switch (i) {
            case 0:
                // Rethrows if the resumed value is a failed Result; every branch does this before
                // its work.
                ResultKt.throwOnFailure(obj);
                Context context = (Context) firstArg;
                // The throwable's message is formatted into error_format, and a null message is
                // passed along unchanged.
                Toast.makeText(context, context.getString(R.string.error_format, ((Throwable) secondArg).getMessage()), Toast.LENGTH_SHORT).show();
                return unit;
            case 1:
                ResultKt.throwOnFailure(obj);
                try {
                    Socket newSocket = new Socket();
                    try {
                        // Connection attempt times out after 1000 ms; timeout, refusal or an
                        // unresolvable host all end in the outer catch as false.
                        newSocket.connect(new InetSocketAddress((String) firstArg, ((Integer) secondArg).intValue()), 1000);
                    } catch (Throwable th) {
                        try {
                            // This rethrow routes the failure through closeFinally, which closes
                            // the socket and attaches any close error before the exception leaves.
                            throw th;
                        } catch (Throwable th2) {
                            CloseableKt.closeFinally(newSocket, th);
                            throw th2;
                        }
                    }
                    // Reached only after a successful connect; an exception from close is also
                    // caught and reported as unreachable.
                    newSocket.close();
                } catch (Exception unused) {
                    reachable = false;
                }
                return Boolean.valueOf(reachable);
            case 2:
                MainActivity mainActivity = (MainActivity) firstArg;
                String packageName = (String) secondArg;
                ResultKt.throwOnFailure(obj);
                try {
                    PackageManager packageManager = mainActivity.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    // A missing or disabled application yields null instead of an AppInfo.
                    if (applicationInfo == null || !applicationInfo.enabled) {
                        return null;
                    }
                    boolean isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    // Records whether the package holds the INTERNET permission, not whether it
                    // uses the network.
                    boolean hasInternet = packageManager.checkPermission("android.permission.INTERNET", packageName) == PackageManager.PERMISSION_GRANTED;
                    String appName = packageManager.getApplicationLabel(applicationInfo).toString();
                    boolean selected = mainActivity.loadSelectedApps().contains(packageName);
                    boolean favorite = mainActivity.loadFavoriteApps().contains(packageName);
                    return new AppInfo(appName, packageName, selected, isSystem, favorite, packageInfo.firstInstallTime, packageInfo.lastUpdateTime, 0, 0, applicationInfo.uid, hasInternet);
                } catch (Exception unused2) {
                    return null;
                }
            case 3:
                ResultKt.throwOnFailure(obj);
                // The icon is looked up by the AppInfo's package name and userId.
                return AppIconLoader.loadDrawable(
                    (MainActivity) firstArg,
                    ((AppInfo) secondArg).packageName,
                    ((AppInfo) secondArg).userId);
            case 4:
                String command = (String) secondArg;
                ResultKt.throwOnFailure(obj);
                Socket socket = new Socket();
                try {
                    // Loopback port 18522 with a 2 second connect limit; setSoTimeout then limits
                    // each read to 5 seconds.
                    socket.connect(new InetSocketAddress("127.0.0.1", 18522), 2000);
                    socket.setSoTimeout(5000);
                    OutputStream outputStream = socket.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(
                        new OutputStreamWriter(outputStream, Charsets.UTF_8),
                        8192);
                    InputStream inputStream = socket.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(inputStream, Charsets.UTF_8),
                        8192);
                    // The protocol is two newline-ended lines, the daemon token first and then the
                    // command. A command that contains a newline reaches the daemon as more than
                    // one line.
                    bufferedWriter.write(((DaemonBootstrap) firstArg).getDaemonToken() + "\n");
                    bufferedWriter.flush();
                    bufferedWriter.write(command + "\n");
                    bufferedWriter.flush();
                    // Half-closing the output marks the end of the request while the input stays
                    // open for the reply.
                    socket.shutdownOutput();
                    return ResponseReader.readResponse(bufferedReader);
                } catch (SocketTimeoutException unused3) {
                    Log.w("PersistentDaemonManager", "Socket timeout for command: " + command);
                    return "Error: Daemon not responding - timeout";
                } catch (ConnectException unused4) {
                    Log.w("PersistentDaemonManager", "Connection refused - daemon not running");
                    return "Error: Daemon not responding - connection refused";
                } catch (Exception e) {
                    Log.e("PersistentDaemonManager", "Error executing command", e);
                    return "Error: Daemon not responding - " + e.getMessage();
                } finally {
                    // Runs on every path, including the successful return, and ignores errors from
                    // closing.
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
            default:
                ResultKt.throwOnFailure(obj);
                // Shows secondArg as the message text.
                Toast.makeText((Context) firstArg, (String) secondArg, Toast.LENGTH_SHORT).show();
                return unit;
        }
    }
}
