package unnamed;

import android.net.Uri;

import androidx.core.provider.FontsContractCompat;

/** Stands in for FontsContractCompat.FontInfo's private fields, read as fields by the emoji2 copy. */
public class FetchedFont {
    public final FontsContractCompat.FontInfo info;
    public final int resultCode;
    public final Uri uri;

    public FetchedFont(FontsContractCompat.FontInfo info) {
        this.info = info;
        this.resultCode = info.getResultCode();
        this.uri = info.getUri();
    }
}
