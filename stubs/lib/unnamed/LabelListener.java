package unnamed;

/** Stands in for the (unidentified) library listener type that Describable.addListener takes. */
public interface LabelListener {
}
