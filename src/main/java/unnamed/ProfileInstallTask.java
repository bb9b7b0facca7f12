package unnamed;

import android.app.LocaleManager;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import androidx.profileinstaller.ProfileInstaller;

/**
 * One Runnable for three background jobs. Kind 0 hands the stored application locales to the
 * framework (API 33+) and marks the sync as done; kind 1 stores the requested locales; any other
 * kind writes the ART profile.
 */
public final class ProfileInstallTask implements Runnable {
    public final Context context;
    public final int kind;

    public ProfileInstallTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                if (Build.VERSION.SDK_INT >= 33) {
                    LocaleManager manager = (LocaleManager) context.getSystemService(Context.LOCALE_SERVICE);
                    String stored = CommonUtils.readStoredLocales(context);
                    if (manager != null && manager.getApplicationLocales().isEmpty() && !stored.isEmpty()) {
                        manager.setApplicationLocales(LocaleList.forLanguageTags(stored));
                    }
                }
                AppCompatDelegate.sIsPendingLocaleSync = true;
                return;
            case 1:
                AppCompatDelegate.ensureLocalesStored(context);
                return;
            default:
                ProfileInstaller.writeProfile(context);
        }
    }
}
