package unnamed;

import java.nio.ByteBuffer;

/**
 * Stands in for androidx.emoji2.text.MetadataRepo.Node (package-private), its emoji data
 * (TypefaceEmojiRasterizer, whose getMetadataItem() is package-private) and the flatbuffer
 * MetadataItem (whose __offset, bb and bb_pos are protected).
 */
public class EmojiNode {
    public EmojiData emojiData;

    public static class EmojiData {
        public MetadataItem metadataItem;

        public MetadataItem getMetadataItem() {
            return metadataItem;
        }
    }

    public static class MetadataItem {
        public ByteBuffer buffer;
        public int position;

        /** The flatbuffer __offset: the field's offset from the table start, or 0 when absent. */
        public int fieldOffset(int vtableOffset) {
            int vtable = position - buffer.getInt(position);
            return vtableOffset < buffer.getShort(vtable) ? buffer.getShort(vtable + vtableOffset) : 0;
        }
    }
}
