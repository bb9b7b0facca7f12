/*
 * Caches the views of one app row, found once by id in the constructor so each bind reuses them,
 * and keeps the row's adapter and the mutable per-row state that binds read and overwrite.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.norlavik.shizuwall.R;

/**
 * A row of layout item_app. The last* fields hold what the previous bind showed, so a rebind of
 * the same key (boundKey) can animate the change.
 */
public final class AppViewHolder extends RecyclerView.ViewHolder {
    public final AppListAdapter adapter;
    public final MaterialCardView card;
    public final ImageView appIcon;
    public final ImageView badgeIcon;
    public final TextView nameText;
    public final TextView packageText;
    public final TextView userText;
    public final MaterialButton modeButton;
    public final ImageView infoIcon;
    public final ImageView toggleIcon;

    public String boundKey;
    /**
     * Boxed types, so these start null before the first bind, whereas lastModeIcon, a primitive,
     * starts at 0.
     */
    public Boolean lastModeVisible;
    public Integer lastMode;
    public int lastModeIcon;
    public ValueAnimator modeAnimator;
    public ValueAnimator cardAnimator;
    public Integer lastNetworkState;
    public Boolean lastChecked;
    public Boolean lastBadgeVisible;

    public AppViewHolder(AppListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // The item view itself is the card, so the layout's root must be a MaterialCardView or
        // this cast throws ClassCastException.
        this.card = (MaterialCardView) itemView;
        // Each lookup gives null if item_app lacks that id, and nothing here checks for it.
        this.appIcon = itemView.findViewById(R.id.appIcon);
        this.badgeIcon = itemView.findViewById(R.id.badgeIcon);
        this.nameText = itemView.findViewById(R.id.nameText);
        this.packageText = itemView.findViewById(R.id.packageText);
        this.userText = itemView.findViewById(R.id.userText);
        this.modeButton = itemView.findViewById(R.id.modeButton);
        this.infoIcon = itemView.findViewById(R.id.infoIcon);
        this.toggleIcon = itemView.findViewById(R.id.toggleIcon);
    }
}
