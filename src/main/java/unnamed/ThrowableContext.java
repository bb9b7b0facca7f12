/*
 * A coroutine context that carries a Throwable alongside a wrapped context and forwards fold, get,
 * minusKey and plus to the delegate unchanged. The throwable plays no part in lookups. plus and
 * minusKey return the delegate's results, so the wrapper and its throwable are dropped from those.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ThrowableContext implements CoroutineContext {
   public final Throwable throwable;
   public final CoroutineContext delegate;

   @Override
   public final Object fold(Object initial, Function2 operation) {
      return this.delegate.fold(initial, operation);
   }

   @Override
   public final CoroutineContext.Element get(CoroutineContext.Key key) {
      return this.delegate.get(key);
   }

   @Override
   public final CoroutineContext minusKey(CoroutineContext.Key key) {
      return this.delegate.minusKey(key);
   }

   @Override
   public final CoroutineContext plus(CoroutineContext context) {
      return this.delegate.plus(context);
   }

   public ThrowableContext(CoroutineContext delegate, Throwable throwable) {
      this.throwable = throwable;
      this.delegate = delegate;
   }
}
