package unnamed;

/** Stands in for Material BaseProgressIndicator's private end listener of its hide animation: the indicator it hides. */
public class ProgressEndListener {
    public final ProgressIndicatorView indicator;

    public ProgressEndListener(ProgressIndicatorView indicator) {
        this.indicator = indicator;
    }
}
