package unnamed;

import android.view.Menu;
import android.view.Window;

/** Stands in for appcompat's ToolbarActionBar private members: its window callback and its menu. */
public class ToolbarMenuHost {
    public final Window.Callback windowCallback;
    private final Menu menu;

    public ToolbarMenuHost(Window.Callback windowCallback, Menu menu) {
        this.windowCallback = windowCallback;
        this.menu = menu;
    }

    public Menu getMenu() {
        return menu;
    }
}
