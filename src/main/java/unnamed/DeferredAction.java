package unnamed;

/** The row's posted end action: DelegatingRunnable of the same kind (1 hides the badge). */
public final class DeferredAction implements Runnable {
    private final DelegatingRunnable action;

    public DeferredAction(int kind, AppViewHolder holder) {
        this.action = new DelegatingRunnable(kind, holder);
    }

    @Override
    public void run() {
        action.run();
    }
}
