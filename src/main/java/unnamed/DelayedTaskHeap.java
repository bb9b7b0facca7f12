/*
 * A binary min-heap of DelayedTask ordered by nanos. It is stored in a growable array, and its
 * element count lives in a volatile int that is read and written through Unsafe at sizeOffset.
 * push appends and sifts up, while removeAt swaps the target with the last element and sifts it up
 * or down. swap keeps each task's heapIndex equal to its array slot. The methods take no locks
 * themselves; DelayedTask locks the queue around its calls.
 */
package unnamed;

import java.util.Arrays;

public abstract class DelayedTaskHeap {
   public DelayedTask[] heap;
   public static final long sizeOffset;
   private volatile int _size$volatile;

   public final int size() {
      return UnsafeAccess.unsafe.getIntVolatile(this, sizeOffset);
   }

   public final DelayedTask removeAt(int index) {
      DelayedTask[] tasks = this.heap;
      tasks.getClass();
      // The size drops first, so from here on size() is the index of the last element, which is
      // the slot that is swapped in and finally cleared.
      UnsafeAccess.unsafe.putIntVolatile(this, sizeOffset, this.size() - 1);
      sift: {
         // Removing the last slot needs no reordering; otherwise the last element moves into index
         // and must be sifted up or down.
         if (index < this.size()) {
            this.swap(index, this.size());
            int parent = (index - 1) / 2;
            // If the moved element is earlier than its parent, it can only go up and the downward
            // pass is skipped. Example: removing index 4 puts the last task there and compares it
            // with index 1.
            if (index > 0) {
               DelayedTask task = tasks[index];
               task.getClass();
               DelayedTask parentTask = tasks[parent];
               parentTask.getClass();
               if (task.compareTo(parentTask) < 0) {
                  this.swap(index, parent);
                  this.siftUp(parent);
                  break sift;
               }
            }

            while (true) {
               // The children of index are 2*index+1 and 2*index+2, and the loop stops when there
               // is no left child within the reduced size.
               int child = 2 * index;
               int left = child + 1;
               if (left >= this.size()) {
                  break;
               }

               DelayedTask[] current = this.heap;
               current.getClass();
               child += 2;
               if (child < this.size()) {
                  DelayedTask right = current[child];
                  right.getClass();
                  DelayedTask leftTask = current[left];
                  leftTask.getClass();
                  // Picks the earlier child and prefers the left one on ties.
                  if (right.compareTo(leftTask) >= 0) {
                     child = left;
                  }
               } else {
                  child = left;
               }

               DelayedTask task = current[index];
               task.getClass();
               DelayedTask childTask = current[child];
               childTask.getClass();
               if (task.compareTo(childTask) <= 0) {
                  break;
               }

               this.swap(index, child);
               index = child;
            }
         }
      }

      // After the swap the removed task sits in the old last slot. It is detached, given heapIndex
      // -1, and cleared from the array so no stale reference remains.
      DelayedTask removed = tasks[this.size()];
      removed.getClass();
      removed.bindHeap(null);
      removed.heapIndex = -1;
      tasks[this.size()] = null;
      return removed;
   }

   public final void push(DelayedTask task) {
      // bindHeap runs before the array changes, so a disposed task fails without touching the
      // heap.
      task.bindHeap((DelayedTaskQueue) this);
      DelayedTask[] tasks = this.heap;
      if (tasks == null) {
         // The array starts with four slots and doubles when full (4, 8, 16); it never shrinks.
         tasks = new DelayedTask[4];
         this.heap = tasks;
      } else if (this.size() >= tasks.length) {
         tasks = Arrays.copyOf(tasks, this.size() * 2);
         this.heap = tasks;
      }

      int index = this.size();
      UnsafeAccess.unsafe.putIntVolatile(this, sizeOffset, index + 1);
      tasks[index] = task;
      task.heapIndex = index;
      this.siftUp(index);
   }

   public final void siftUp(int index) {
      while (index > 0) {
         DelayedTask[] tasks = this.heap;
         tasks.getClass();
         int parent = (index - 1) / 2;
         Comparable parentTask = tasks[parent];
         parentTask.getClass();
         DelayedTask task = tasks[index];
         task.getClass();
         // Stops once the parent is not later than the task, so a task never climbs above an equal
         // time.
         if (parentTask.compareTo(task) <= 0) {
            break;
         }

         this.swap(index, parent);
         index = parent;
      }

   }

   public final void swap(int first, int second) {
      DelayedTask[] tasks = this.heap;
      tasks.getClass();
      DelayedTask secondTask = tasks[second];
      secondTask.getClass();
      DelayedTask firstTask = tasks[first];
      firstTask.getClass();
      tasks[first] = secondTask;
      tasks[second] = firstTask;
      // Both heapIndex fields follow their slots, which lets dispose remove a task in place by
      // index.
      secondTask.heapIndex = first;
      firstTask.heapIndex = second;
   }

   static {
      try {
         // The field offset is resolved once at class load, and any failure propagates out of
         // class initialization.
         sizeOffset = UnsafeAccess.unsafe.objectFieldOffset(DelayedTaskHeap.class.getDeclaredField("_size$volatile"));
      } catch (Throwable error) {
         throw rethrow(error);
      }
   }

   // Throws a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
