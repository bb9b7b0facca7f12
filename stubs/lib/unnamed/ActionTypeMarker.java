package unnamed;

/** Stands in for an unidentified library parameter type (R8 kept no members). */
public interface ActionTypeMarker {
}
