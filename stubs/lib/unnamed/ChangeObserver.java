package unnamed;

/** Stands in for the second interface of an unidentified AndroidX abstract callback (R8 kept no members). */
public interface ChangeObserver {
}
