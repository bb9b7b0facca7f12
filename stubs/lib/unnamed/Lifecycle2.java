package unnamed;

/** Stands in for the first interface of an unidentified AndroidX abstract callback (R8 kept no members). */
public interface Lifecycle2 {
}
