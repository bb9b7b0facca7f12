package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.emoji2.text.EmojiCompat;

/**
 * Stands in for emoji2's package-private FontRequestEmojiCompatConfig.FontRequestMetadataLoader:
 * its lock, callback and context, the font fetch and the clean-up.
 */
public class FontMetadataLoader {
    public final Object lock = new Object();
    public EmojiCompat.MetadataRepoLoaderCallback loaderCallback;
    public final Context context;
    public final FontRequest request;

    public FontMetadataLoader(Context context, FontRequest request) {
        this.context = context.getApplicationContext();
        this.request = request;
    }

    public FetchedFont fetchFont() {
        FontsContractCompat.FontFamilyResult result;
        try {
            result = FontsContractCompat.fetchFonts(context, null, request);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("provider not found", e);
        }
        if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return new FetchedFont(fonts[0]);
    }

    /**
     * Only the callback is cleared here, while the library's cleanUp also unregisters its content
     * observer and drops its handler and executor.
     */
    public void cleanUp() {
        synchronized (lock) {
            loaderCallback = null;
        }
    }
}
