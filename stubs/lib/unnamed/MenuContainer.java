package unnamed;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

/** Stands in for appcompat MenuBuilder's private mIsVisibleItemsStale. */
public class MenuContainer extends MenuBuilder {
    public boolean visibleItemsStale;

    public MenuContainer(Context context) {
        super(context);
    }
}
