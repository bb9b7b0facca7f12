package unnamed;

/** Stands in for appcompat AppCompatSpinner.SpinnerPopup (package-private). */
public interface SpinnerPopup {
    void setPromptText(CharSequence text);

    void setHorizontalOffset(int offset);

    void show(int textDirection, int textAlignment);

    CharSequence getHintText();
}
