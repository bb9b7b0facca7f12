package unnamed;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.norlavik.shizuwall.R;

/**
 * The click listeners of an app row. Kind 0 (info icon) hands the item to iconListener, kind 1
 * (row) to clickListener and kind 2 (toggle) to clickListener too, both with the toggled copy the
 * adapter built. Kind 3 (mode button) opens the per-app hybrid mode menu and hands a copy with
 * the chosen mode to modeListener.
 */
public final class AppClickListener implements View.OnClickListener {
    public final AppListAdapter adapter;
    public final AppInfo item;
    public final int kind;

    public AppClickListener(AppListAdapter adapter, AppInfo item, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                adapter.iconListener.onAction(item);
                return;
            case 1:
            case 2:
                adapter.clickListener.onAction(item);
                return;
            case 3:
                showModeMenu(view);
                return;
            default:
                throw new IllegalStateException("Unknown click kind " + kind);
        }
    }

    private void showModeMenu(View anchor) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        // Item ids are the modes, in the order of AppListAdapter.NETWORK_ICONS.
        int[] titles = {R.string.hybrid_mode_default_block, R.string.hybrid_mode_smart_foreground,
                R.string.hybrid_mode_screen_lock};
        for (int mode = 0; mode < titles.length; mode++) {
            menu.getMenu().add(Menu.NONE, mode, mode, titles[mode])
                    .setIcon((Integer) AppListAdapter.NETWORK_ICONS.get(mode));
        }
        menu.setForceShowIcon(true);
        menu.setOnMenuItemClickListener(menuItem -> {
            int mode = menuItem.getItemId();
            if (mode != item.mode) {
                adapter.modeListener.onAction(item.withMode(mode));
            }
            return true;
        });
        menu.show();
    }
}
