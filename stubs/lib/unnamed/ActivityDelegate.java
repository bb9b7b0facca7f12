package unnamed;

import android.content.Context;

/** Stands in for appcompat's package-private AppCompatDelegateImpl (mContext, applyApplicationSpecificConfig). */
public abstract class ActivityDelegate extends AppCompatDelegate {
    public Context context;

    public abstract boolean applyAppConfiguration(boolean allowRecreation, boolean isLocalesApplyRequired);
}
