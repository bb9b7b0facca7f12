package unnamed;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.norlavik.shizuwall.R;

/**
 * Kind 0: the click on a row the firewall cannot act on. It explains why: a system uid, or no
 * INTERNET permission.
 */
public final class HolderClickListener implements View.OnClickListener {
    public final int kind;
    public final AppInfo item;
    public final AppViewHolder holder;

    public HolderClickListener(int kind, AppInfo item, AppViewHolder holder) {
        if (kind != 0) {
            throw new IllegalArgumentException("Unknown holder click kind " + kind);
        }
        this.kind = kind;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Snackbar.make(holder.itemView, item.hasInternet ? R.string.app_unsupported_system_uid
                : R.string.app_no_internet_permission, Snackbar.LENGTH_LONG).show();
    }
}
