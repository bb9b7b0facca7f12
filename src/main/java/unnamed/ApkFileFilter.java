/*
 * Accepts only files whose names end in ".apk", checked case-sensitively because the ignoreCase
 * flag is false.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

import kotlin.text.StringsKt;

public final class ApkFileFilter implements FileFilter {
   @Override
   public final boolean accept(File file) {
      String name = file.getName();
      name.getClass();
      return StringsKt.endsWith(name, ".apk", false);
   }
}
