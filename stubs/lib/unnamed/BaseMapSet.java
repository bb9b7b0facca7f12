package unnamed;

/** Stands in for kotlin.collections.builders.AbstractMapBuilderEntrySet (internal): a Kotlin mutable set base. */
public abstract class BaseMapSet extends kotlin.collections.AbstractMutableSet {
    public BaseMapSet(int unused) {
    }
}
