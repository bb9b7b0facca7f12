package unnamed;

import android.content.DialogInterface;

import com.norlavik.shizuwall.ui.MainActivity;

/**
 * Routes one dialog's clicks to a MainActivity handler chosen by which; the dialog and its own
 * clicked index i are passed through unchanged.
 */
public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int which;

    public MainDialogClickListener(MainActivity mainActivity, int which) {
        this.which = which;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.which) {
            case 0:
                MainActivity.onDialogOptionChosen(this.activity, dialogInterface, i);
                return;
            case 1:
                MainActivity.onDialogButtonClicked(this.activity, dialogInterface, i);
                return;
            case 2:
                MainActivity.onDialogChoiceMade(this.activity, dialogInterface, i);
                return;
            default:
                MainActivity.onDialogActionSelected(this.activity, dialogInterface, i);
                return;
        }
    }
}
