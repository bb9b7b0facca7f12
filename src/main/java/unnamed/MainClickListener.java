/*
 * Serves several MainActivity buttons with one listener class. The index fixed at construction
 * picks which static handler receives the activity and the clicked view: 0 firewall, 1 search, 2
 * sort, 3 settings, 4 select all, 5 clear selection.
 */
package unnamed;

import android.view.View;

import com.norlavik.shizuwall.ui.MainActivity;

public final class MainClickListener implements View.OnClickListener {
    public final int index;
    public final MainActivity activity;

    public MainClickListener(MainActivity mainActivity, int index) {
        this.index = index;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        if (this.index == 0) {
            MainActivity.onFirewallButtonClick(this.activity, view);
            return;
        }

        if (this.index == 1) {
            MainActivity.onSearchButtonClick(this.activity, view);
            return;
        }

        if (this.index == 2) {
            MainActivity.onSortButtonClick(this.activity, view);
            return;
        }

        if (this.index == 3) {
            MainActivity.onSettingsButtonClick(this.activity, view);
            return;
        }

        if (this.index == 4) {
            MainActivity.onSelectAllClick(this.activity, view);
            return;
        }

        if (this.index == 5) {
            MainActivity.onClearSelectionClick(this.activity, view);
            return;
        }

        // Any other index, such as 6 or a negative value, falls through to the menu handler.
        MainActivity.onMenuButtonClick(this.activity, view);
    }
}
