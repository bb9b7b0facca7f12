/*
 * Transition listener whose mode is set by the constructor used. Mode 0 runs a target's animators
 * when one transition ends. Mode 1 starts a group on the first start and ends it when its running
 * count reaches zero.
 */
package unnamed;

import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

public final class TransitionCallback extends TransitionListenerAdapter {
   public final int mode;
   public TransitionBase target;

   public TransitionCallback(final TransitionBase target) {
      this.mode = 0;
      this.target = target;
   }

   /**
    * Leaves target null; it must be set to a TransitionGroup before any callback, since both
    * mode-1 paths cast it.
    */
   public TransitionCallback() {
      this.mode = 1;
   }

   @Override
   public void onTransitionStart(final Transition transition) {
      switch(this.mode) {
         case 1:
            final TransitionGroup group = (TransitionGroup) this.target;
            if (!group.started) {
               group.start();
               group.started = true;
            }
            return;
         default:
            return;
      }
   }

   @Override
   public final void onTransitionEnd(final Transition transition) {
      switch(this.mode) {
         case 0:
            this.target.runAnimators();
            transition.removeListener(this);
            return;
         default:
            final TransitionGroup group = (TransitionGroup) this.target;
            group.runningCount -= 1;
            if(group.runningCount == 0) {
               group.started = false;
               group.end();
            }
            transition.removeListener(this);
            return;
      }
   }
}
