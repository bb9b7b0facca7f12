package unnamed;

import android.content.Context;
import android.util.Xml;

import kotlin.jvm.internal.Intrinsics;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.Locale;

/**
 * Helpers that several files reach under one name: the ART profile version keys (profileinstaller
 * ProfileVersion.V015_S and V010_P, package-private there), Kotlin's lateinit error, the stored
 * application locales (appcompat AppLocalesStorageHelper's file and format), the list sort key and
 * the little-endian BigInteger conversions of the ADB pairing code.
 */
public final class CommonUtils {
    public static final byte[] sdk31Bytes = {'0', '1', '5', 0};
    public static final byte[] sdk30Bytes = {'0', '1', '0', 0};

    private static final String LOCALES_FILE = "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file";

    private CommonUtils() {
    }

    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    /** Case-insensitive key for sorting names. */
    public static String sortKey(String value) {
        return value == null ? null : value.toLowerCase(Locale.ROOT);
    }

    /** The stored language tags, or "" when nothing is stored. */
    public static String readStoredLocales(Context context) {
        try (FileInputStream in = context.openFileInput(LOCALES_FILE)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "locales".equals(parser.getName())) {
                    String tags = parser.getAttributeValue(null, "application_locales");
                    return tags == null ? "" : tags;
                }
            }
        } catch (Exception e) {
            // A missing or unreadable record counts as no stored locales.
        }
        return "";
    }

    /** Stores the language tags; an empty string deletes the record. */
    public static void storeLocales(Context context, String tags) {
        if (tags.isEmpty()) {
            context.deleteFile(LOCALES_FILE);
            return;
        }
        try (FileOutputStream out = context.openFileOutput(LOCALES_FILE, Context.MODE_PRIVATE)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, null);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "locales");
            serializer.attribute(null, "application_locales", tags);
            serializer.endTag(null, "locales");
            serializer.endDocument();
        } catch (Exception e) {
            // Storing is best effort, as in appcompat.
        }
    }

    /** Reads the bytes as an unsigned little-endian number. */
    public static BigInteger toBigInteger(byte[] littleEndian) {
        byte[] bigEndian = new byte[littleEndian.length];
        for (int i = 0; i < littleEndian.length; i++) {
            bigEndian[i] = littleEndian[littleEndian.length - 1 - i];
        }
        return new BigInteger(1, bigEndian);
    }

    /** Writes the low `length` bytes of the value little-endian, zero-padded, with no sign byte. */
    public static byte[] toFixedBytes(BigInteger value, int length) {
        byte[] bigEndian = value.toByteArray();
        byte[] out = new byte[length];
        for (int i = 0; i < length && i < bigEndian.length; i++) {
            out[i] = bigEndian[bigEndian.length - 1 - i];
        }
        return out;
    }
}
