package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontsContractCompat;

/** Stands in for emoji2's call of TypefaceCompat.createFromFontInfo on fetched fonts. */
public final class TypefaceBuilder {
    private TypefaceBuilder() {
    }

    public static Typeface build(Context context, FetchedFont[] fonts, int style) {
        FontsContractCompat.FontInfo[] infos = new FontsContractCompat.FontInfo[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            infos[i] = fonts[i].info;
        }
        return TypefaceCompat.createFromFontInfo(context, null, infos, style);
    }
}
