package unnamed;

/** Stands in for appcompat AppCompatDelegateImpl.onBackPressed() (package-private) behind its OnBackInvokedCallback. */
public interface BackHandlerHost {
    void handleBack();
}
