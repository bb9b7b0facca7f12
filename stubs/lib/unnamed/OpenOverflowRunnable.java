package unnamed;

import android.view.View;

/** Stands in for appcompat ActionMenuPresenter's private OpenOverflowRunnable. */
public final class OpenOverflowRunnable implements Runnable {
    public final int kind;
    public final ActionMenuPresenter presenter;
    public final OverflowPopup popup;

    public OpenOverflowRunnable(int kind, ActionMenuPresenter presenter, OverflowPopup popup) {
        this.kind = kind;
        this.presenter = presenter;
        this.popup = popup;
    }

    /**
     * Skips the library's changeMenuMode call on the menu before showing.
     */
    @Override
    public void run() {
        View menuView = (View) presenter.menuView;
        if (menuView != null && menuView.getWindowToken() != null && popup.tryShow()) {
            presenter.overflowPopup = popup;
        }
        presenter.openRunnable = null;
    }
}
