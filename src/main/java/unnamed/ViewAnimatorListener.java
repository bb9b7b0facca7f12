/*
 * Listens to one item move animation in a RecyclerView for its ItemMoveAnimator owner. On cancel
 * it zeroes only the translation axes that moved. On end it detaches itself from the
 * ViewPropertyAnimator, reports the holder as finished, drops it from moveAnimations, and lets the
 * owner check whether all work is done.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class ViewAnimatorListener extends android.animation.AnimatorListenerAdapter {
   public final ItemMoveAnimator owner;
   public final RecyclerView.ViewHolder holder;
   public final int deltaX;
   public final View itemView;
   public final int deltaY;
   public final ViewPropertyAnimator animator;

   public ViewAnimatorListener(ItemMoveAnimator owner, RecyclerView.ViewHolder holder, int deltaX, View itemView, int deltaY, ViewPropertyAnimator animator) {
      this.owner = owner;
      this.holder = holder;
      this.deltaX = deltaX;
      this.itemView = itemView;
      this.deltaY = deltaY;
      this.animator = animator;
   }

   @Override
   public final void onAnimationCancel(Animator animation) {
      // Resetting translation leaves the view at its laid-out position; Android still calls
      // onAnimationEnd after a cancel, so the bookkeeping happens there.
      if (this.deltaX != 0) {
         this.itemView.setTranslationX(0.0F);
      }

      if (this.deltaY != 0) {
         this.itemView.setTranslationY(0.0F);
      }

   }

   @Override
   public final void onAnimationEnd(Animator animation) {
      // Clearing the listener first stops this instance from firing again if the animator is
      // reused for another animation.
      this.animator.setListener(null);
      this.owner.onMoveFinished(this.holder);
      this.owner.moveAnimations.remove(this.holder);
      this.owner.finishIfIdle();
   }

   @Override
   public final void onAnimationStart(Animator animation) {
      this.owner.getClass();
   }
}
