package unnamed;

/** Stands in for appcompat MenuItemImpl's package-private mMenu. */
public class MenuItemEntry {
    public MenuContainer menu;
}
