/*
 * Iterates the linked entries of an InvalidationTrackerRegistry from head through next links. It
 * also listens for entry removal so that unlinking during the walk does not break it. atStart
 * means no entry has been returned yet, and current is the last entry returned.
 */
package unnamed;

import java.util.Iterator;

public final class LinkedNodeIterator extends EntryRemovalListener implements Iterator {
   public final InvalidationTrackerRegistry list;
   public boolean atStart;
   public InvalidationTrackerEntry current;

   public LinkedNodeIterator(InvalidationTrackerRegistry list) {
      this.list = list;
      this.atStart = true;
   }

   @Override
   public final void unlinkNode(InvalidationTrackerEntry entry) {
      // If the entry just returned is unlinked, stepping back to its previous entry makes the next
      // call return the correct successor; with no previous entry, iteration restarts from head.
      if (entry == this.current) {
         InvalidationTrackerEntry previous = this.current.previous;
         this.current = previous;
         this.atStart = previous == null;
      }

   }

   @Override
   public final boolean hasNext() {
      InvalidationTrackerEntry node;
      if (this.atStart) {
         if (this.list.head == null) {
            return false;
         }
      } else {
         node = this.current;
         if (node == null || node.next == null) {
            return false;
         }
      }

      return true;
   }

   @Override
   public final Object next() {
      InvalidationTrackerEntry node;
      if (this.atStart) {
         this.atStart = false;
         node = this.list.head;
         this.current = node;
      } else {
         node = this.current;
         if (node != null) {
            node = node.next;
            this.current = node;
         } else {
            // Calling next past the end returns null instead of throwing.
            node = null;
         }

         this.current = node;
      }

      return node;
   }
}
