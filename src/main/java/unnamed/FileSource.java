/*
 * Abstract holder of a File given at construction; subclasses supply getFile.
 */
package unnamed;

import java.io.File;

public abstract class FileSource {
   public final File file;

   public abstract File getFile();

   public FileSource(File file) {
      this.file = file;
   }
}
