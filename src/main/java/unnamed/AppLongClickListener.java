package unnamed;

import android.view.View;

/**
 * The long-click listeners of an app row: kind 0 (row) hands the item to longClickListener, kind 1
 * (toggle icon) to switchListener. Both consume the long click.
 */
public final class AppLongClickListener implements View.OnLongClickListener {
    public final AppListAdapter adapter;
    public final AppInfo item;
    public final int kind;

    public AppLongClickListener(AppListAdapter adapter, AppInfo item, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        switch (kind) {
            case 0:
                adapter.longClickListener.onAction(item);
                return true;
            case 1:
                adapter.switchListener.onAction(item);
                return true;
            default:
                throw new IllegalStateException("Unknown long-click kind " + kind);
        }
    }
}
