/*
 * A time-ordered task that can sit in a DelayedTaskQueue heap. _heap records which queue owns it,
 * or the REMOVED_TASK marker once it is disposed, and heapIndex mirrors its slot in that heap.
 * scheduleIfEligible inserts it while holding locks on itself and then on the queue, clamping its
 * time against the queue's clock. dispose takes the same two locks in the same order to unlink the
 * task and mark it removed for good.
 */
package unnamed;

import kotlinx.coroutines.DisposableHandle;

public abstract class DelayedTask implements Runnable, Comparable, DisposableHandle {
   /**
    * Slot in the owning heap array, kept current by DelayedTaskHeap push and swap; -1 means the
    * task is in no heap.
    */
   public int heapIndex;
   private volatile Object _heap;
   public long nanos;

   public final void bindHeap(DelayedTaskQueue queue) {
      // Once a task is disposed it can never be bound again; binding to null, as removeAt does, is
      // still allowed before that.
      if (this._heap != EventLoopSymbols.REMOVED_TASK) {
         this._heap = queue;
      } else {
         Checks.fail("Failed requirement.");
      }
   }

   @Override
   public final int compareTo(Object other) {
      // Comparing the difference rather than the raw values keeps the order right when nanos wrap
      // past Long overflow, as long as the two times are less than 2^63 apart.
      long diff = this.nanos - ((DelayedTask) other).nanos;
      return diff > 0L ? 1 : (diff < 0L ? -1 : 0);
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("Delayed[nanos=");
      builder.append(this.nanos);
      builder.append(']');
      return builder.toString();
   }

   public DelayedTask(long nanos) {
      this.nanos = nanos;
      this.heapIndex = -1;
   }

   @Override
   public final void dispose() {
      synchronized (this) {
         Object heap = this._heap;
         MarkerSymbol removed = EventLoopSymbols.REMOVED_TASK;
         if (heap != removed) {
            DelayedTaskHeap queue;
            if (heap instanceof DelayedTaskQueue) {
               queue = (DelayedTaskQueue) heap;
            } else {
               queue = null;
            }

            if (queue != null) {
               synchronized (queue) {
                  // The owner is checked again under the queue lock because removeAt may already
                  // have detached this task, which sets _heap to null.
                  if (this._heap instanceof DelayedTaskHeap) {
                     queue.removeAt(this.heapIndex);
                  }
               }
            }

            // The task is marked removed even if it was never queued, so any later bindHeap fails
            // and scheduleIfEligible returns 2.
            this._heap = removed;
         }
      }
   }

   // Returns 0 when queued, 1 when the event loop's flag is set, 2 when this task was already removed.
   public final int scheduleIfEligible(long now, DelayedTaskQueue taskQueue, DelayedEventLoop eventLoop) {
      synchronized (this) {
         if (this._heap != EventLoopSymbols.REMOVED_TASK) {
            synchronized (taskQueue) {
               DelayedTask[] heap = taskQueue.heap;
               DelayedTask first;
               if (heap != null) {
                  first = heap[0];
               } else {
                  first = null;
               }

               int marker = DelayedEventLoop.stateMarker;
               // When the event loop's completed flag is set, nothing is queued and 1 is returned.
               if (UnsafeAccess.unsafe.getIntVolatile(eventLoop, DelayedEventLoop.completedFlagOffset) == 0) {
                  if (first == null) {
                     taskQueue.timeNow = now;
                  } else {
                     // The queue clock only moves forward. now is first pulled back to the
                     // earliest queued time if that is earlier, then raised to timeNow if timeNow
                     // is later. Example: timeNow 100, head 90, now 120 gives now 90, and since 90
                     // is not after 100, now becomes 100 and timeNow stays 100.
                     long firstTime = first.nanos;
                     if (firstTime - now < 0L) {
                        now = firstTime;
                     }

                     long queueTime = taskQueue.timeNow;
                     if (now - queueTime > 0L) {
                        taskQueue.timeNow = now;
                     } else {
                        now = queueTime;
                     }
                  }

                  // A task that is already due is moved up to the queue's time so it never sorts
                  // before the clock; with now at 100, a task at 95 becomes 100.
                  if (this.nanos - now < 0L) {
                     this.nanos = now;
                  }

                  taskQueue.push(this);
                  return 0;
               }

               return 1;
            }
         }
      }

      return 2;
   }
}
