package unnamed;

/** Stands in for an unidentified library class whose posted runnable updates it. */
public interface ListHolder {
    void update(boolean animate);
}
