package unnamed;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.view.menu.ShowableListMenu;

/** Stands in for appcompat ActionMenuPresenter's private ActionMenuPopupCallback. */
public final class ActionMenuItemPopupCallback extends ActionMenuItemView.PopupCallback {
    public final ActionMenuPresenter presenter;

    public ActionMenuItemPopupCallback(ActionMenuPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public ShowableListMenu getPopup() {
        return presenter.subPopup != null ? presenter.subPopup.getPopup() : null;
    }
}
