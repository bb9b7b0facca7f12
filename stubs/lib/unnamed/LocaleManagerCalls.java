package unnamed;

import android.app.LocaleManager;
import android.os.LocaleList;

/** Stands in for appcompat AppCompatDelegate.Api33Impl (package-private). */
public final class LocaleManagerCalls {
    public static LocaleList getApplicationLocales(Object localeManager) {
        return ((LocaleManager) localeManager).getApplicationLocales();
    }

    public static void setApplicationLocales(Object localeManager, LocaleList locales) {
        ((LocaleManager) localeManager).setApplicationLocales(locales);
    }
}
