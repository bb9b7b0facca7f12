package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stands in for androidx.recyclerview.widget.GapWorker.Task (package-private), the prefetch task
 * that SortComparator case 2 orders as GapWorker.sTaskComparator does.
 */
public class PrefetchTask {
    public boolean immediate;
    public int velocity;
    public int distance;
    public RecyclerView recyclerView;
    public int position;
}
