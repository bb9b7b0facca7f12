/*
 * A ScanResult for success that holds a list of trackers, with equality, hash and string form all
 * taken from that list alone.
 */
package unnamed;

import java.util.List;

public final class TrackingSuccess extends ScanResult {
   public final List trackers;

   public TrackingSuccess(List trackers) {
      this.trackers = trackers;
   }

   @Override
   public final boolean equals(Object other) {
      // The labeled block falls through to true for the same instance or another TrackingSuccess
      // with an equal list; anything else returns false.
      matched: {
         if (this != other) {
            if (other instanceof TrackingSuccess) {
               TrackingSuccess success = (TrackingSuccess) other;
               if (this.trackers.equals(success.trackers)) {
                  break matched;
               }
            }

            return false;
         }
      }

      return true;
   }

   @Override
   public final int hashCode() {
      return this.trackers.hashCode();
   }

   @Override
   public final String toString() {
      List list = this.trackers;
      StringBuilder builder = new StringBuilder("Success(trackers=");
      builder.append(list);
      builder.append(")");
      return builder.toString();
   }
}
