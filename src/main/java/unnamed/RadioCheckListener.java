/*
 * Forwards a RadioGroup selection to a static handler on one of two settings activities, picked by
 * kind.
 */
package unnamed;

import android.widget.RadioGroup;

import com.norlavik.shizuwall.ui.BackendSettingsActivity;
import com.norlavik.shizuwall.ui.BaseActivity;
import com.norlavik.shizuwall.ui.FirewallSettingsActivity;

public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final int kind;
    public final BaseActivity activity;

    public RadioCheckListener(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Kind 0 casts activity to BackendSettingsActivity and every other kind casts it to
        // FirewallSettingsActivity, so a mismatched activity throws ClassCastException.
        switch (kind) {
            case 0:
                BackendSettingsActivity.onBackendOptionChecked((BackendSettingsActivity) activity, radioGroup, checkedId);
                break;
            default:
                FirewallSettingsActivity.onFirewallOptionChecked((FirewallSettingsActivity) activity, radioGroup, checkedId);
                break;
        }
    }
}
