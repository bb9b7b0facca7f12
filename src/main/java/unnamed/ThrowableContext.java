package unnamed;

/**
 * Carries a throwable while forwarding every lookup, removal, fold and combination to delegate;
 * the throwable takes no part in them.
 */
public final class ThrowableContext implements ExecutionContext {
   public final Throwable throwable;
   public final ExecutionContext delegate;

   @Override
   public final Object fold(Object initial, BinaryFunction operation) {
      return this.delegate.fold(initial, operation);
   }

   @Override
   public final ContextElement get(ContextKey key) {
      return this.delegate.get(key);
   }

   @Override
   public final ExecutionContext minusKey(ContextKey key) {
      return this.delegate.minusKey(key);
   }

   @Override
   public final ExecutionContext plus(ExecutionContext context) {
      return this.delegate.plus(context);
   }

   public ThrowableContext(ExecutionContext delegate, Throwable throwable) {
      this.throwable = throwable;
      this.delegate = delegate;
   }
}
