package unnamed;

/** Stands in for an unidentified library class whose posted runnable clears its pending flag. */
public class FlagHolder {
    public boolean pending;
}
