/*
 * Binds app rows in a RecyclerView list of AppInfo items, showing icon, name, package, user label,
 * a network-mode button and a selection toggle. Each bind compares the item with what the same
 * holder last showed (boundKey and the last* fields on AppViewHolder). It animates only when the
 * same item is rebound with changed state, while a recycled holder gets the final look at once.
 * Adapter-wide flags and the whitelist and hybrid key sets shape every row, and setMode and
 * setEnabled rebind all rows when they change. User actions go out through small listener objects
 * made on each bind that carry the adapter, an item and a kind number.
 */
package unnamed;

import kotlin.collections.CollectionsKt;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.shizuwall.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;

import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class AppListAdapter extends ListAdapter<Object, RecyclerView.ViewHolder>
{
    /**
     * Mode button icons indexed by AppInfo.mode 0 to 2; a mode outside that range falls back to
     * the wifi_off icon.
     */
    public static final List NETWORK_ICONS;
    /**
     * Indexed by network state (0 none, 1 whitelist key, 2 hybrid key); each array holds two
     * static icons at 0 and 1 and their animated draw and erase variants at 2 and 3.
     */
    public static final List TOGGLE_ICON_SETS;
    /**
     * Animated icons for entering network state 1 or 2, indexed by that state; onBindViewHolder
     * only reads entries 1 and 2.
     */
    public static final List IN_ANIMATION_SETS;
    /**
     * Animated icons for leaving state 1 or 2 back to 0, indexed by the state being left.
     */
    public static final List OUT_ANIMATION_SETS;

    public final AppActionListener clickListener;

    public final AppActionListener longClickListener;

    public final AppActionListener switchListener;

    public final AppActionListener iconListener;

    /** The mode button's choice, a copy of the item with the chosen mode (AppClickListener kind 3). */
    public AppActionListener modeListener;

    /**
     * One cache shared by every row's icon load, sized in the constructor.
     */
    public final BitmapLruCache iconCache;

    /**
     * Item keys from AppInfo.key() that put a row in network state 1 unless the key is also in
     * hybridPackages.
     */
    public Set whitelistPackages = SetsKt.emptySet();

    public Set hybridPackages = SetsKt.emptySet();

    public boolean enabled = true;

    /**
     * When false, rows are bound with no long-click listener.
     */
    public boolean longPressEnabled = true;

    public boolean infoIconVisible = true;

    /**
     * setMode sets this and hybridMode together and never makes both true.
     */
    public boolean whitelistMode;

    public boolean hybridMode;

    static {
        Integer wifi_off_24px = R.drawable.wifi_off_24px;
        Integer intelligence_24px = R.drawable.intelligence_24px;
        Integer mobile_lock_portrait_24px = R.drawable.mobile_lock_portrait_24px;
        NETWORK_ICONS = CollectionsKt.listOf(wifi_off_24px, intelligence_24px, mobile_lock_portrait_24px);

        TOGGLE_ICON_SETS = CollectionsKt.listOf(
                new int[]{
                        R.drawable.circle_block_24dp,
                        R.drawable.circle_24dp,
                        R.drawable.avd_slash_draw,
                        R.drawable.avd_slash_erase
                },
                new int[]{
                        R.drawable.mobile_circle_block_24dp,
                        R.drawable.mobile_circle_24dp,
                        R.drawable.avd_mobile_draw,
                        R.drawable.avd_mobile_erase
                },
                new int[]{
                        R.drawable.wifi_circle_block_24dp,
                        R.drawable.wifi_circle_24dp,
                        R.drawable.avd_wifi_draw,
                        R.drawable.avd_wifi_erase
                }
        );

        IN_ANIMATION_SETS = CollectionsKt.listOf(
                new int[]{},
                new int[]{
                        R.drawable.avd_mobile_bars_in_block,
                        R.drawable.avd_mobile_bars_in
                },
                new int[]{
                        R.drawable.avd_wifi_arcs_in_block,
                        R.drawable.avd_wifi_arcs_in
                }
        );

        OUT_ANIMATION_SETS = CollectionsKt.listOf(
                new int[]{},
                new int[]{
                        R.drawable.avd_mobile_bars_out_block,
                        R.drawable.avd_mobile_bars_out
                },
                new int[]{
                        R.drawable.avd_wifi_arcs_out_block,
                        R.drawable.avd_wifi_arcs_out
                }
        );
    }

    public AppListAdapter(
            AppActionListener clickListener,
            AppActionListener longClickListener,
            AppActionListener switchListener,
            AppActionListener iconListener)
    {
        super(new DiffCallback(0));
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.switchListener = switchListener;
        this.iconListener = iconListener;
        // Create cache size using a percent of available memory, works dynamically across different devices
        final long maxMemory = Runtime.getRuntime().maxMemory(); // In bytes
        // maxMemory is in bytes, so dividing by 1024 gives KiB and by 8 an eighth of the heap; a
        // 256 MiB heap gives 262144 / 8 = 32768.
        int cacheSize = (int) (maxMemory / 1024L / 8L);
        iconCache = new BitmapLruCache(cacheSize);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // The list holds Object, so any holder other than AppViewHolder or item other than AppInfo
        // fails these casts.
        AppViewHolder holder = (AppViewHolder) viewHolder;
        AppInfo item = (AppInfo) getItem(position);
        ImageView badgeIcon = holder.badgeIcon;
        ImageView toggleIcon = holder.toggleIcon;
        ImageView infoIcon = holder.infoIcon;
        MaterialButton modeButton = holder.modeButton;
        View itemView = holder.itemView;
        boolean badgeVisible = item.badgeVisible;
        int mode = item.mode;
        boolean checked = item.isSelected;
        String packageName = item.packageName;
        ImageView appIcon = holder.appIcon;
        int userId = item.userId;
        // Reached through the holder, which onCreateViewHolder builds with this adapter, so it is
        // this same instance.
        AppListAdapter adapter = holder.adapter;
        ForegroundWatcher.loadAppIcon(appIcon, packageName, userId, adapter.iconCache);
        TextView nameText = holder.nameText;
        String appName = item.appName;
        nameText.setText(appName);
        holder.packageText.setText(packageName);
        TextView userText = holder.userText;
        // User 0 hides the label; any other user id shows the label from UserProfiles.
        if (userId != 0)
        {
            userText.setVisibility(View.VISIBLE);
            Context context = itemView.getContext();
            userText.setText(UserProfiles.getLabel(context, userId));
        }
        else
        {
            userText.setVisibility(View.GONE);
        }
        infoIcon.setVisibility(adapter.infoIconVisible ? View.VISIBLE : View.GONE);
        infoIcon.setOnClickListener(new AppClickListener(adapter, item, 0));
        infoIcon.setContentDescription(itemView.getContext().getString(R.string.app_info_icon_content_description, appName));
        infoIcon.setImageTintList(ColorStateList.valueOf(MaterialColors.getColor(itemView,
                R.attr.colorOnSurfaceVariant)));
        // The mode button shows only for checked items in hybrid mode. fadeInMode fires when the
        // same item becomes visible after last being hidden, morphMode when it is visible and its
        // mode changed; a first bind, with null last values, gives neither.
        boolean modeVisible = checked && adapter.hybridMode;
        boolean sameItem = Intrinsics.areEqual(holder.boundKey, item.key());
        boolean fadeInMode = modeVisible && sameItem && Intrinsics.areEqual(holder.lastModeVisible, Boolean.FALSE);
        Integer lastMode;
        boolean morphMode = modeVisible && sameItem && (lastMode = holder.lastMode) != null && lastMode.intValue() != mode;
        // Last values are stored now so the next bind compares against this one.
        holder.lastModeVisible = modeVisible;
        holder.lastMode = mode;
        // Canceling a running fade keeps it from carrying on over the visibility and alpha set
        // below.
        modeButton.animate().cancel();
        modeButton.setVisibility(modeVisible ? View.VISIBLE : View.GONE);
        Object modeIconValue;
        // Example: mode 1 picks intelligence_24px; mode -1 or 3 falls back to wifi_off_24px.
        if (mode >= 0)
        {
            List networkIcons = AppListAdapter.NETWORK_ICONS;
            if (mode < networkIcons.size())
            {
                modeIconValue = networkIcons.get(mode);
            }
            else
            {
                modeIconValue = R.drawable.wifi_off_24px;
            }
        }
        else
        {
            modeIconValue = R.drawable.wifi_off_24px;
        }
        int modeIcon = ((Number) modeIconValue).intValue();
        if (fadeInMode)
        {
            modeButton.setIcon(itemView.getContext().getDrawable(modeIcon));
            modeButton.setAlpha(0.0F);
            modeButton.animate().alpha(1.0F).setDuration(380L).start();
        }
        else
        {
            int previousIcon = holder.lastModeIcon;
            if (morphMode)
            {
                // Morph: the old and new icons' vector paths feed a PathMorphDrawable sized to
                // 24dp, e.g. density 2.75 gives (int) 66.0 = 66 px.
                Context context = itemView.getContext();
                Path fromPath = VectorPaths.fromDrawable(context, previousIcon);
                Path toPath = VectorPaths.fromDrawable(context, modeIcon);
                Resources resources = context.getResources();
                int sizePx = (int) (resources.getDisplayMetrics().density * 24.0F);
                PathMorphDrawable morphDrawable = new PathMorphDrawable(fromPath, toPath, 960.0F, sizePx);
                modeButton.setIcon(morphDrawable);
                ValueAnimator runningAnimator = holder.modeAnimator;
                // A morph still running from an earlier bind is canceled so only the newest one
                // drives the icon.
                if (runningAnimator != null)
                {
                    runningAnimator.cancel();
                }
                ValueAnimator morphAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                morphAnimator.setDuration(380L);
                morphAnimator.setInterpolator(new FastOutSlowInInterpolator());
                morphAnimator.addUpdateListener(new MorphUpdateListener(morphDrawable, 0));
                morphAnimator.addListener(new MorphEndListener(holder, context, modeIcon));
                morphAnimator.start();
                holder.modeAnimator = morphAnimator;
            }
            else if (previousIcon == modeIcon)
            {
                ValueAnimator runningAnimator = holder.modeAnimator;
                if (runningAnimator == null || !runningAnimator.isRunning())
                {
                    modeButton.setIcon(itemView.getContext().getDrawable(modeIcon));
                    modeButton.setAlpha(1.0F);
                }
            }
            else
            {
                modeButton.setIcon(itemView.getContext().getDrawable(modeIcon));
                modeButton.setAlpha(1.0F);
            }
        }
        // Kept as the start icon for a morph on the next bind.
        holder.lastModeIcon = modeIcon;
        String key = item.key();
        int networkState;
        // Hybrid is checked first, so a key in both sets gets state 2.
        if (adapter.hybridPackages.contains(key))
        {
            networkState = 2;
        }
        else if (adapter.whitelistPackages.contains(key))
        {
            networkState = 1;
        }
        else
        {
            networkState = 0;
        }
        // Only animate the state change when the same item is rebound with a different state
        Integer previousState = holder.lastNetworkState;
        if (!Intrinsics.areEqual(holder.boundKey, item.key()) || previousState != null && previousState.intValue() == networkState)
        {
            previousState = null;
        }
        holder.lastNetworkState = networkState;
        List toggleIconSets = AppListAdapter.TOGGLE_ICON_SETS;
        // previousState is non-null only for a same-item state change, which picks an animated
        // icon instead of a static one.
        if (previousState != null)
        {
            int previous = previousState;
            // Entering state 1 or 2 uses that state's in-animation; going back to 0 uses the
            // out-animation of the old state. Index 0 is taken when checked differs from
            // whitelistMode, e.g. an unchecked row in whitelist mode.
            toggleIcon.setImageResource(((int[]) (networkState != 0 ? IN_ANIMATION_SETS.get(networkState)
                    : OUT_ANIMATION_SETS.get(previous)))[checked != adapter.whitelistMode ? 0 : 1]);
            Drawable drawable = toggleIcon.getDrawable();
            if (drawable instanceof Animatable)
            {
                ((Animatable) drawable).start();
            }
        }
        else
        {
            String currentKey = item.key();
            // Static icon for the current state with the same checked versus whitelistMode index
            // rule.
            toggleIcon.setImageResource(((int[]) toggleIconSets.get(adapter.hybridPackages.contains(currentKey) ? 2
                    : adapter.whitelistPackages.contains(currentKey) ? 1 : 0))[checked != adapter.whitelistMode ? 0 : 1]);
        }
        toggleIcon.setImageTintList(ColorStateList.valueOf(checked
                ? MaterialColors.getColor(itemView, android.R.attr.colorPrimary)
                : MaterialColors.getColor(itemView, R.attr.colorOnSurfaceVariant)));
        itemView.setContentDescription(itemView.getContext()
                .getString(checked ? R.string.app_switch_selected : R.string.app_switch_unselected, appName, packageName));
        int surfaceColor = MaterialColors.getColor(itemView, R.attr.colorSurface);
        int surfaceVariantColor = MaterialColors.getColor(itemView, R.attr.colorSurfaceVariant);
        // Checked cards blend 55% from colorSurface toward colorPrimaryContainer; unchecked ones
        // 25% toward colorSurfaceVariant.
        int cardColor;
        if (checked)
        {
            cardColor = ColorUtils.blendARGB(surfaceColor,
                    MaterialColors.getColor(itemView, R.attr.colorPrimaryContainer), 0.55F);
        }
        else
        {
            cardColor = ColorUtils.blendARGB(surfaceColor, surfaceVariantColor, 0.25F);
        }
        Boolean lastChecked;
        // The card animates only when the same item is rebound with a flipped checked state; a
        // first bind or recycled holder sets the color directly.
        boolean animateCard = Intrinsics.areEqual(holder.boundKey, item.key()) && (lastChecked = holder.lastChecked) != null
                && !lastChecked.equals(checked);
        holder.lastChecked = checked;
        // Any earlier color animation is canceled in both branches so it cannot overwrite the new
        // color.
        ValueAnimator cardAnimator = holder.cardAnimator;
        if (cardAnimator != null)
        {
            cardAnimator.cancel();
        }
        MaterialCardView card = holder.card;
        if (animateCard)
        {
            // Starts from the card's current color, which may be partway through a canceled
            // animation, and reaches the target in 220 ms.
            ValueAnimator colorAnimator = ValueAnimator.ofArgb(card.getCardBackgroundColor().getDefaultColor(), cardColor);
            colorAnimator.setDuration(220L);
            colorAnimator.addUpdateListener(new CardColorUpdateListener(0, holder));
            colorAnimator.start();
            holder.cardAnimator = colorAnimator;
            String boundKey = holder.boundKey;
            if (boundKey == null)
            {
                boundKey = "";
            }
            // This replaces the toggle icon chosen above with a draw or erase animation for the
            // checked flip. lastChecked already holds the new value, and the index follows the
            // same rule plus 2, e.g. 1 becomes 3.
            boolean nowChecked = Intrinsics.areEqual(holder.lastChecked, Boolean.TRUE);
            int[] icons = (int[]) toggleIconSets.get(adapter.hybridPackages.contains(boundKey) ? 2
                    : adapter.whitelistPackages.contains(boundKey) ? 1 : 0);
            int iconIndex;
            if (nowChecked != adapter.whitelistMode)
            {
                iconIndex = 0;
            }
            else
            {
                iconIndex = 1;
            }
            // The animated draw/erase variants follow the two static icons
            iconIndex += 2;
            toggleIcon.setImageResource(icons[iconIndex]);
            Drawable drawable = toggleIcon.getDrawable();
            if (drawable instanceof Animatable)
            {
                ((Animatable) drawable).start();
            }
        }
        else
        {
            card.setCardBackgroundColor(cardColor);
        }
        badgeIcon.setImageTintList(ColorStateList.valueOf(checked
                ? MaterialColors.getColor(itemView, R.attr.colorOnPrimaryContainer)
                : MaterialColors.getColor(itemView, android.R.attr.colorPrimary)));
        badgeIcon.setBackgroundTintList(ColorStateList.valueOf(cardColor));
        Boolean lastBadgeVisible;
        // Same test as the card: animate only when the same item's badge visibility flips.
        boolean animateBadge = Intrinsics.areEqual(holder.boundKey, item.key()) && (lastBadgeVisible = holder.lastBadgeVisible) != null
                && !lastBadgeVisible.equals(badgeVisible);
        // boundKey is written only after every comparison above has read it; set earlier, a
        // recycled holder would look like the same item and start animations.
        holder.boundKey = item.key();
        holder.lastBadgeVisible = badgeVisible;
        if (animateBadge)
        {
            badgeIcon.animate().cancel();
            if (badgeVisible)
            {
                // Show: from alpha 0 and 40% scale, overshooting to full size over 260 ms.
                badgeIcon.setVisibility(View.VISIBLE);
                badgeIcon.setAlpha(0.0F);
                badgeIcon.setScaleX(0.4F);
                badgeIcon.setScaleY(0.4F);
                badgeIcon.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(260L)
                        .setInterpolator(new OvershootInterpolator()).start();
            }
            else
            {
                // Hide: shrinks and fades over 160 ms; visibility is not changed here, so the
                // badge stays VISIBLE while it fades and the end action runs afterwards.
                badgeIcon.animate().alpha(0.0F).scaleX(0.4F).scaleY(0.4F).setDuration(160L)
                        .setInterpolator(new AccelerateInterpolator()).withEndAction(new DeferredAction(1, holder)).start();
            }
        }
        else
        {
            // No animation: any running one is canceled and the badge snaps to its final
            // visibility, alpha and full scale.
            badgeIcon.animate().cancel();
            badgeIcon.setVisibility(badgeVisible ? View.VISIBLE : View.GONE);
            badgeIcon.setAlpha(badgeVisible ? 1.0F : 0.0F);
            badgeIcon.setScaleX(1.0F);
            badgeIcon.setScaleY(1.0F);
        }
        if (adapter.longPressEnabled)
        {
            itemView.setOnLongClickListener(new AppLongClickListener(adapter, item, 0));
        }
        else
        {
            itemView.setOnLongClickListener(null);
        }
        // Unselectable items dim every child of the info icon's row to half alpha, but the info
        // icon stays fully opaque.
        float contentAlpha = item.isSelectable() ? 1.0F : 0.5F;
        ViewParent parent = infoIcon.getParent();
        ViewGroup row = (ViewGroup) parent;
        int nextIndex;
        for (int index = 0; index < row.getChildCount(); index = nextIndex)
        {
            nextIndex = index + 1;
            View child = row.getChildAt(index);
            if (child == null)
            {
                throw new IndexOutOfBoundsException();
            }
            child.setAlpha(child == infoIcon ? 1.0F : contentAlpha);
        }
        boolean adapterEnabled = adapter.enabled;
        boolean selectable = item.isSelectable();
        // Enabled and selectable: row and toggle clicks carry a copy with selection flipped, while
        // the toggle's long press and the mode button carry the item as bound. The early return
        // skips the disabled setup below.
        if (adapterEnabled && selectable)
        {
            AppInfo toggledItem = item.withSelected(!checked);
            toggleIcon.setEnabled(true);
            toggleIcon.setAlpha(1.0F);
            itemView.setClickable(true);
            itemView.setOnClickListener(new AppClickListener(adapter, toggledItem, 1));
            toggleIcon.setOnClickListener(new AppClickListener(adapter, toggledItem, 2));
            toggleIcon.setOnLongClickListener(new AppLongClickListener(adapter, item, 1));
            modeButton.setOnClickListener(new AppClickListener(adapter, item, 3));
            return;
        }
        // Otherwise the toggle is disabled and faded, and the mode button loses its click
        // listener.
        toggleIcon.setEnabled(false);
        toggleIcon.setOnLongClickListener(null);
        toggleIcon.setAlpha(0.4F);
        modeButton.setOnClickListener(null);
        // An enabled adapter with an unselectable item keeps the row clickable through
        // HolderClickListener; a disabled adapter leaves the row unclickable.
        boolean clickable = adapterEnabled && !selectable;
        itemView.setClickable(clickable);
        if (clickable)
        {
            itemView.setOnClickListener(new HolderClickListener(0, item, holder));
            return;
        }
        itemView.setOnClickListener(null);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated without attaching because RecyclerView adds the row itself; requireNonNull
        // stops at once on a null view.
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View v = layoutInflater.inflate(R.layout.item_app, parent, false);
        return new AppViewHolder(this, Objects.requireNonNull(v));
    }

    public final void setMode(FirewallMode mode)
    {
        // Any mode other than HYBRID or WHITELIST clears both flags. Rows are rebound only when a
        // flag changes, and notifyItemRangeChanged reruns onBindViewHolder on every item so icons
        // and the mode button follow.
        boolean newHybridMode = mode == FirewallMode.HYBRID;
        boolean newWhitelistMode = mode == FirewallMode.WHITELIST;
        if (hybridMode != newHybridMode || whitelistMode != newWhitelistMode)
        {
            hybridMode = newHybridMode;
            whitelistMode = newWhitelistMode;
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    public final void setEnabled(boolean enabled)
    {
        // Unchanged values do nothing; a change rebinds every row so its click wiring and toggle
        // state follow the flag.
        if (this.enabled != enabled)
        {
            this.enabled = enabled;
            notifyItemRangeChanged(0, getItemCount());
        }
    }

}
