package unnamed;

/** Stands in for Material's private StateSettlingTracker of SideSheetBehavior: the behavior it settles. */
public class SheetStateHolder {
    public Object behavior;
}
