package unnamed;

/**
 * Stands in for an unidentified library entry that SortComparator case 6 orders by an int order
 * (R8 kept only that field).
 */
public class OrderedEntry {
    public int order;
}
