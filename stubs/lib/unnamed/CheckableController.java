package unnamed;

/** Stands in for an unidentified library class whose posted runnable refreshes its checked state. */
public interface CheckableController {
    void updateState(boolean animate);
}
