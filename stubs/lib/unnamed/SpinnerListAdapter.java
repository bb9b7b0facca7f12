package unnamed;

import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/** Stands in for appcompat AppCompatSpinner.DropDownAdapter (private). */
public interface SpinnerListAdapter extends ListAdapter, SpinnerAdapter {
}
