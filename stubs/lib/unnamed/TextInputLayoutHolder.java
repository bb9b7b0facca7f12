package unnamed;

import android.content.Context;

import com.google.android.material.internal.CollapsingTextHelper;
import com.google.android.material.textfield.TextInputLayout;

/** Stands in for material TextInputLayout's package-private collapsingTextHelper. */
public class TextInputLayoutHolder extends TextInputLayout {
    /**
     * Starts null and stays so until assigned, unlike TextInputLayout's own helper, which its
     * constructor creates.
     */
    public CollapsingTextHelper collapsingTextHelper;

    public TextInputLayoutHolder(Context context) {
        super(context);
    }
}
