/*
 * Interpolates two matrices entry by entry for an animation, and stores each fraction on the
 * animator passed in.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public final class MatrixEvaluator implements TypeEvaluator {

   public final FabAnimator animator;
   public final float[] startValues = new float[9];
   public final float[] endValues = new float[9];
   /**
    * The same instance is returned by every call, so a caller that keeps a result must copy it
    * first.
    */
   public final Matrix result = new Matrix();


   public MatrixEvaluator(FabAnimator animator) {
      this.animator = animator;
   }

   @Override
   public final Object evaluate(float fract, Object startMatrix, Object endMatrix) {
      this.animator.imageMatrixScale=fract;
      ((Matrix) startMatrix).getValues(this.startValues);
      ((Matrix) endMatrix).getValues(this.endValues);
      for (int i = 0; i < 9; ++i) {
         float endValue = this.endValues[i];
         float startValue = this.startValues[i];
         // Linear blend stored back into the scratch array: start 1, end 3, fraction 0.25 gives
         // 1.5.
         this.endValues[i] = (endValue-startValue)*fract + startValue;
      }
      this.result.setValues(this.endValues);
      return this.result;
   }
}
