package unnamed;

/** ClickDispatcher's name of Material's DropdownMenuEndIconDelegate (DropdownIconDelegate). */
public class DropdownEndIcon extends DropdownIconDelegate {
}
