package unnamed

import android.content.Context
import android.graphics.Path
import androidx.core.graphics.PathParser
import org.xmlpull.v1.XmlPullParser

/** Outline paths read from vector drawable resources, in the vector's viewport units. */
object VectorPaths {
    private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"

    /**
     * Every `<path>` of the vector drawable [drawableRes], joined into one Path. Group transforms
     * are not applied; the icons this serves draw their paths straight in the viewport.
     */
    @JvmStatic
    fun fromDrawable(context: Context, drawableRes: Int): Path {
        val result = Path()
        context.resources.getXml(drawableRes).use { parser ->
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.name == "path") {
                    val data = parser.getAttributeValue(ANDROID_NS, "pathData")
                    if (!data.isNullOrEmpty()) {
                        result.addPath(PathParser.createPathFromPathData(data))
                    }
                }
                event = parser.next()
            }
        }
        return result
    }
}
