/*
 * Continuation state for SuspendHelpers.runSuspending. invokeSuspend stores the resumed result,
 * sets the sign bit of label as a resume marker, and re-enters runSuspending with this object.
 */
package unnamed;

public final class ResumeContinuation extends ContinuationImpl {
   public SuspendTransactionHandle handle;
   public CallScope scope;
   public CallState state;
   public boolean option;
   public Object result;
   public int label;

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return SuspendHelpers.runSuspending(null, null, false, this);
   }

   public ResumeContinuation(SuspendContinuation completion) {
      super(completion);
   }
}
