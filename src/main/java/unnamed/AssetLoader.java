/*
 * Holds what is needed to read one asset and report on it: the executor and diagnostics callback,
 * the asset name, a target file and a version key chosen from the running SDK. The constructor
 * only stores these and picks the key. openAssetStream opens an asset through its file descriptor,
 * and postResult wraps a code and payload in a DispatchTask and hands it to the executor.
 */
package unnamed;

import androidx.profileinstaller.ProfileInstaller;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class AssetLoader {
   public final Executor executor;
   public final ProfileInstaller.DiagnosticsCallback callback;
   public final String assetName;
   public boolean loaded = false;
   public ProfileEntry[] entries;
   public byte[] cachedBytes;
   public final byte[] versionKey;
   public final File file;

   public AssetLoader(AssetManager manager, Executor executor, ProfileInstaller.DiagnosticsCallback callback, String assetName, File file) {
      this.executor = executor;
      this.callback = callback;
      this.assetName = assetName;
      this.file = file;
      int sdk = Build.VERSION.SDK_INT;
      byte[] key;
      // SDK 31 and above share one key and SDK 30 has its own, so versionKey is null on SDK 29 and
      // below.
      if (sdk >= 31) {
         key = CommonUtils.sdk31Bytes;
      } else if (sdk == 30) {
         key = CommonUtils.sdk30Bytes;
      } else {
         key = null;
      }

      this.versionKey = key;
   }

   // Returns null when the asset does not exist as an uncompressed file.
   public final FileInputStream openAssetStream(AssetManager manager, String path) throws IOException {
      try {
         return manager.openFd(path).createInputStream();
      } catch (FileNotFoundException e) {
         String message = e.getMessage();
         if (message != null) {
            message.contains("compressed");
         }

         return null;
      }
   }

   public final void postResult(int code, Serializable data) {
      // The task receives a fixed second argument of 2 along with this loader, and it runs
      // whenever and wherever the supplied executor decides, not inline.
      DispatchTask task = new DispatchTask(code, 2, this, data);
      this.executor.execute(task);
   }
}
