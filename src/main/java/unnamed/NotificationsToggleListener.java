/*
 * Routes a switch's checked change to one of three static handlers on
 * NotificationsSettingsActivity, chosen by the kind fixed at construction, so one class serves
 * several switches.
 */
package unnamed;

import android.widget.CompoundButton;

import com.norlavik.shizuwall.ui.NotificationsSettingsActivity;

public final class NotificationsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final NotificationsSettingsActivity activity;

    public NotificationsToggleListener(NotificationsSettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Kind 0 goes to the app-monitor handler and 1 to the auto-firewall handler; every other
        // value falls to the status-notification handler.
        switch (kind) {
            case 0:
                NotificationsSettingsActivity.onAppMonitorChanged(activity, compoundButton, isChecked);
                return;
            case 1:
                NotificationsSettingsActivity.onAutoFirewallChanged(activity, compoundButton, isChecked);
                return;
            default:
                NotificationsSettingsActivity.onStatusNotificationChanged(activity, compoundButton, isChecked);
                return;
        }
    }
}
