package unnamed;

import com.norlavik.shizuwall.ui.MainActivity;

import java.util.List;

/**
 * Modes 0 and 2 run the same branch and complete with the filtered list. Mode 1 saves the cache
 * and completes with Unit.
 */
public final class AppsCacheCoroutine extends rn0 implements hv {
    // 0 and 2 filter installed packages, 1 saves the apps cache
    public final int mode;
    public final MainActivity activity;
    public final List apps;

    public AppsCacheCoroutine(MainActivity mainActivity, List list, rh completion, int mode) {
        super(2, completion);
        this.mode = mode;
        this.activity = mainActivity;
        this.apps = list;
    }

    /**
     * The copy must keep this mode, or it would run a different branch.
     */
    @Override
    public final rh create(Object value, rh completion) {
        int mode = this.mode;
        List list = this.apps;
        MainActivity mainActivity = this.activity;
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
        xr0 unit = xr0.a;
        switch (mode) {
            case 0:
                // The filtered list is the coroutine's result, so it is returned instead of being
                // replaced by Unit.
                return ((AppsCacheCoroutine) create((hi) scope, (rh) completion)).invokeSuspend(unit);
            case 1:
                ((AppsCacheCoroutine) create((hi) scope, (rh) completion)).invokeSuspend(unit);
                return unit;
            default:
                return ((AppsCacheCoroutine) create((hi) scope, (rh) completion)).invokeSuspend(unit);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int mode = this.mode;
        List list = this.apps;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                nx0.T(result);
                return mainActivity.filterInstalledPackages(list);
            case 1:
                nx0.T(result);
                mainActivity.saveAppsCache(list);
                return xr0.a;
            default:
                nx0.T(result);
                return mainActivity.filterInstalledPackages(list);
        }
    }
}
