package unnamed;

import android.view.View;
import android.widget.EditText;

/**
 * Stands in for Material's package-private EndIconDelegate of TextInputLayout: the field and its
 * end icon, whose state the subclasses refresh from the field.
 */
public class EndIconDelegate {
    public EditText editText;
    public View endIconView;

    public void refreshIconState() {
    }
}
