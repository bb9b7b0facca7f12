package unnamed;

/** Stands in for an unidentified library item type (R8 kept only its no-argument constructor). */
public final class CachedItem {
}
