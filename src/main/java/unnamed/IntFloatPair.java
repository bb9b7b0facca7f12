/*
 * Immutable pairing of an int index with a float weight.
 */
package unnamed;

public final class IntFloatPair {
   public final float weight;
   public final int index;

   public IntFloatPair(int index, float weight) {
      this.index = index;
      this.weight = weight;
   }
}
