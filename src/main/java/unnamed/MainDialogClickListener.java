package unnamed;

import android.content.DialogInterface;

import com.norlavik.shizuwall.ui.MainActivity;

/**
 * Routes one dialog's clicks to a MainActivity handler chosen by kind; the dialog and its own
 * clicked index which are passed through unchanged.
 */
public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public MainDialogClickListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                MainActivity.onDialogOptionChosen(this.activity, dialogInterface, which);
                return;
            case 1:
                MainActivity.onDialogButtonClicked(this.activity, dialogInterface, which);
                return;
            case 2:
                MainActivity.onDialogChoiceMade(this.activity, dialogInterface, which);
                return;
            default:
                MainActivity.onDialogActionSelected(this.activity, dialogInterface, which);
                return;
        }
    }
}
