package androidx.recyclerview.widget;

/** Stands in for StaggeredGridLayoutManager's private mCheckForGapsRunnable: the package-private checkForGaps it calls. */
public final class StaggeredGridAccess {
    private StaggeredGridAccess() {
    }

    public static boolean checkForGaps(StaggeredGridLayoutManager layoutManager) {
        return layoutManager.checkForGaps();
    }
}
