/*
 * Holds the walk state over a tree of EmojiNode values. reset returns to the root with state 1 and
 * a zero sequence length.
 */
package unnamed;

public final class EmojiVariationTracker {
   public final EmojiNode rootNode;
   public int lastCodePoint;
   public EmojiNode previousNode;
   public int sequenceLength;
   public EmojiNode currentNode;
   public int state = 1;

   public EmojiVariationTracker(EmojiNode rootNode) {
      this.rootNode = rootNode;
      this.currentNode = rootNode;
   }

   public final void reset() {
      this.state = 1;
      this.currentNode = this.rootNode;
      this.sequenceLength = 0;
   }

   public final boolean isEmojiPresentation() {
      EmojiNode.MetadataItem item = this.currentNode.emojiData.getMetadataItem();
      // Metadata field slot 6 counts as absent when its offset is 0, so only a present, non-zero
      // byte marks emoji presentation.
      int offset = item.fieldOffset(6);
      if (offset != 0 && item.buffer.get(offset + item.position) != 0) {
         return true;
      }

      // 65039 is U+FE0F, the emoji variation selector.
      return this.lastCodePoint == 65039;
   }
}
