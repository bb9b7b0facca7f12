package unnamed;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

/**
 * The list diff of the app adapters. Kind 0 compares AppInfo rows: the same row when the keys
 * match, the same content when the data classes are equal.
 */
public final class DiffCallback extends DiffUtil.ItemCallback<Object> {
    public final int kind;

    public DiffCallback(int kind) {
        if (kind != 0) {
            throw new IllegalArgumentException("Unknown diff kind " + kind);
        }
        this.kind = kind;
    }

    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        return ((AppInfo) oldItem).key().equals(((AppInfo) newItem).key());
    }

    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        return Objects.equals(oldItem, newItem);
    }
}
