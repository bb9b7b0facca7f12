/*
 * Wraps one value, possibly null, with equality and hashing taken from it, so two holders match
 * when their contents match; EMPTY is one shared marker instance.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ValueHolder {

    public static final EmptyMarker EMPTY;
    public final Object value;

    public ValueHolder(Object obj) {
        value = obj;
    }

    @Override
    public final int hashCode() {
        Object value = this.value;
        // A null value hashes to 0, in line with areEqual treating two nulls as equal.
        if (value == null) {
            return 0;
        }
        return value.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ValueHolder)) {
            return false;
        }
        Object value = ((ValueHolder) obj).value;
        return Intrinsics.areEqual(this.value, value);
    }

    @Override
    public final String toString() {
        Object obj = value;
        // A WrappedValue prints with its own toString instead of as Value(...).
        if (obj instanceof WrappedValue) {
            return ((WrappedValue) obj).toString();
        }
        return "Value(" + obj + ")";
    }

    static {
        EMPTY = new EmptyMarker();
    }
}
