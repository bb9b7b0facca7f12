package unnamed;

import android.content.ClipData;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.ContentInfoCompat;

/**
 * Stands in for several R8-merged library classes that the copies share under one name:
 * appcompat MenuItemImpl's ActionProvider visibility listener ({@code owner}), a holder of a
 * BottomSheetBehavior ({@code target}), ContentInfoCompat.BuilderCompat31Impl
 * ({@code (clip, source)}), ActionMenuPresenter's PopupPresenterCallback ({@code (kind, presenter)})
 * and MenuPopupWindow's MenuItemHoverListener.
 */
public class OverflowTouchListener implements ContentInfoBuilder {
    public Object owner;
    public Object target;
    public int kind;
    public ContentInfoCompat.Builder builder;

    public OverflowTouchListener(ClipData clip, int source) {
        this.builder = new ContentInfoCompat.Builder(clip, source);
    }

    public OverflowTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public ContentInfoCompat build() {
        return builder.build();
    }

    public void onMenuItemHover(MenuBuilder menu, MenuItem item) {
    }

    public void onMenuItemSelected(MenuBuilder menu, MenuItem item) {
    }
}
