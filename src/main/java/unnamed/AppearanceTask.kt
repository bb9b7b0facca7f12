package unnamed

import com.norlavik.shizuwall.ui.AppearanceSettingsActivity

/** The appearance change posted once the choice dialog has closed (DelegatingRunnable case 3). */
class AppearanceTask(@JvmField val activity: AppearanceSettingsActivity)
