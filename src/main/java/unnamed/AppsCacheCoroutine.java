/*
 * Runs a MainActivity call over a fixed package list as a coroutine body: modes 0 and 2 return the
 * activity's filterInstalledPackages result, and mode 1 passes the list to saveAppsCache. create
 * copies mode, activity and list into a new instance tied to the given completion. invoke builds
 * that instance and runs invokeSuspend with Unit, and invokeSuspend rethrows a failed resume value
 * before it touches the activity. load skips create and calls invokeSuspend directly with no
 * completion, so the work runs synchronously on the caller's thread.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import com.norlavik.shizuwall.ui.MainActivity;

import java.util.List;

public final class AppsCacheCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    // 0 and 2 filter installed packages, 1 saves the apps cache
    public final int mode;
    public final MainActivity activity;
    public final List apps;

    public AppsCacheCoroutine(MainActivity mainActivity, List list, Continuation completion, int mode) {
        super(2, completion);
        this.mode = mode;
        this.activity = mainActivity;
        this.apps = list;
    }

    /** The installed and the missing packages of the list (mode 0), run on the caller's thread. */
    public static kotlin.Pair<List<String>, List<String>> load(MainActivity mainActivity, List<String> list) {
        // The cast to Pair holds only because mode 0 returns exactly what filterInstalledPackages
        // returns; no completion is passed because invokeSuspend is called directly rather than
        // resumed.
        return (kotlin.Pair<List<String>, List<String>>) new AppsCacheCoroutine(mainActivity, list, null, 0).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        int mode = this.mode;
        List list = this.apps;
        MainActivity mainActivity = this.activity;
        // Any mode other than 0 or 1 becomes 2 in the copy, which behaves the same as mode 0.
        switch (mode) {
            case 0:
                return new AppsCacheCoroutine(mainActivity, list, completion, 0);
            case 1:
                return new AppsCacheCoroutine(mainActivity, list, completion, 1);
            default:
                return new AppsCacheCoroutine(mainActivity, list, completion, 2);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        switch (mode) {
            case 0:
                return ((AppsCacheCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(unit);
            case 1:
                ((AppsCacheCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(unit);
                // Mode 1 drops whatever the save returns and reports Unit, while the other modes
                // return the filtered result.
                return unit;
            default:
                return ((AppsCacheCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(unit);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int mode = this.mode;
        List list = this.apps;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                // If the resume value is a failure, its exception is thrown here and the activity
                // is never called.
                ResultKt.throwOnFailure(result);
                return mainActivity.filterInstalledPackages(list);
            case 1:
                ResultKt.throwOnFailure(result);
                mainActivity.saveAppsCache(list);
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(result);
                return mainActivity.filterInstalledPackages(list);
        }
    }
}
