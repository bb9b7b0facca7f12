package unnamed;

import android.text.method.PasswordTransformationMethod;
import android.widget.Checkable;

/** Stands in for Material's package-private PasswordToggleEndIconDelegate: the icon is checked while the password shows. */
public class PasswordToggleEndIcon extends EndIconDelegate {
    @Override
    public void refreshIconState() {
        if (endIconView instanceof Checkable && editText != null) {
            ((Checkable) endIconView).setChecked(!(editText.getTransformationMethod() instanceof PasswordTransformationMethod));
        }
    }
}
