/*
 * Lets a host add and remove MenuProvider instances that contribute menu items.
 */
package unnamed;

import androidx.core.view.MenuProvider;

public interface MenuHost
{
    void addMenuProvider(MenuProvider provider);

    void removeMenuProvider(MenuProvider provider);
}
