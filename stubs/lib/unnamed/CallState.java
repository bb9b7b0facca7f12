package unnamed;

/** Stands in for the unidentified library type of a ResumeContinuation field. */
public class CallState {
}
