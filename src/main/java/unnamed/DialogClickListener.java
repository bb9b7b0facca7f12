/*
 * Routes a dialog button click to one of six static activity handlers chosen by kind. It casts
 * target and payload to the types that handler takes and passes the dialog and the button through.
 * Kinds 0 to 4 have their own branch, and any other value goes to MainActivity.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.norlavik.shizuwall.LadbSetupActivity;
import com.norlavik.shizuwall.ui.AppearanceSettingsActivity;
import com.norlavik.shizuwall.ui.BackendSettingsActivity;
import com.norlavik.shizuwall.ui.FirewallSettingsActivity;
import com.norlavik.shizuwall.ui.MainActivity;

import java.util.List;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final Object payload;
    public final int kind;

    /**
     * The two objects must match the casts for the chosen kind, or onClick throws
     * ClassCastException; for kinds 2 and 4 the activity goes in target, and for the rest it goes
     * in payload.
     */
    public DialogClickListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                AppearanceSettingsActivity.onChoiceDialogClick((List) this.target, (AppearanceSettingsActivity) this.payload, dialogInterface, which);
                return;
            case 1:
                BackendSettingsActivity.onConfirmDialogClick((CheckBox) this.target, (BackendSettingsActivity) this.payload, dialogInterface, which);
                return;
            case 2:
                FirewallSettingsActivity.onNumberDialogClick((FirewallSettingsActivity) this.target, (NumberPicker) this.payload, dialogInterface, which);
                return;
            case 3:
                FirewallSettingsActivity.onConfirmDialogClick((CheckBox) this.target, (FirewallSettingsActivity) this.payload, dialogInterface, which);
                return;
            case 4:
                LadbSetupActivity.onConfirmDialogClick((LadbSetupActivity) this.target, (PendingAction) this.payload, dialogInterface, which);
                return;
            // Catches every kind outside 0 to 4.
            default:
                MainActivity.onConfirmDialogClick((CheckBox) this.target, (MainActivity) this.payload, dialogInterface, which);
                return;
        }
    }
}
