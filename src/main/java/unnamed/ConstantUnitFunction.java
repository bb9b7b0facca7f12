package unnamed;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Ignores both arguments and always returns Unit.INSTANCE; one shared instance suffices.
 */
public final class ConstantUnitFunction implements Function2<Object, Continuation, Object> {
    public static final ConstantUnitFunction INSTANCE = new ConstantUnitFunction();

    @Override
    public final Object invoke(Object obj, Continuation resumable) {
        return Unit.INSTANCE;
    }
}
