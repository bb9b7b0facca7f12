package unnamed;

/**
 * Stands in for an unidentified library item that SortComparator case 1 orders by an int
 * priority (R8 kept only that field).
 */
public class PriorityItem {
    public int priority;
}
