package unnamed;

/** Stands in for kotlinx.coroutines.EventLoopImplBase.DelayedTaskQueue (internal): the heap and its clock. */
public class DelayedTaskQueue extends DelayedTaskHeap {
    public long timeNow;

    public DelayedTaskQueue(long timeNow) {
        this.timeNow = timeNow;
    }
}
