/*
 * Holds a shell command's exit code and output streams, and exit code 0 counts as success. Two
 * lazy values come from ShellResultCheck: check 0 becomes lowerCaseOutput and check 1 becomes
 * hasIgnorableError. Equality and hashing cover only exitCode, stdout and stderr.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ShellResult {
   public static final List IGNORABLE_ERRORS = CollectionsKt.listOf(new String[]{"not available on pre-t devices",
         "unknown command: set-chain3-enabled", "unknown command: set-package-networking-enabled"});
   public final int exitCode;
   public final String stdout;
   public final String stderr;
   public final Lazy lowerCaseOutput;
   public final Lazy hasIgnorableError;

   public final boolean isSuccess() {
      return this.exitCode == 0;
   }

   public final boolean isIgnorable() {
      // Because of short-circuiting, the lazy error check is computed only when exitCode is
      // non-zero.
      return this.isSuccess() || (Boolean) this.hasIgnorableError.getValue();
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ShellResult)) {
         return false;
      } else {
         ShellResult result = (ShellResult) other;
         if (this.exitCode != result.exitCode) {
            return false;
         } else if (!Intrinsics.areEqual(this.stdout, result.stdout)) {
            return false;
         } else if (!Intrinsics.areEqual(this.stderr, result.stderr)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      int hash = Integer.hashCode(this.exitCode);
      // Standard 31-based combination, ((exitCode hash * 31) + stdout hash) * 31 + stderr hash.
      hash = (hash * 31 + this.stdout.hashCode()) * 31;
      return this.stderr.hashCode() + hash;
   }

   @Override
   public final String toString() {
      return "ShellResult(exitCode=" + this.exitCode + ", stdout=" + this.stdout + ", stderr=" + this.stderr + ")";
   }

   public ShellResult(String stdout, int exitCode, String stderr) {
      // A null stdout or stderr fails here with a NullPointerException before any field is set.
      stdout.getClass();
      stderr.getClass();
      this.stdout = stdout;
      this.stderr = stderr;
      ShellResultCheck firstCheck = new ShellResultCheck(this, 0);
      this.exitCode = exitCode;
      this.lowerCaseOutput = LazyKt.lazy(firstCheck);
      ShellResultCheck secondCheck = new ShellResultCheck(this, 1);
      this.hasIgnorableError = LazyKt.lazy(secondCheck);
   }
}
