/*
 * Corner-size operator that leaves relative sizes unchanged and wraps any other size in an
 * AdjustedCornerSize offset by minus the provider's value, which is read again on each apply.
 */
package unnamed;

import com.google.android.material.shape.AdjustedCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.RelativeCornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;

public final class NegatingTransformer implements ShapeAppearanceModel.CornerSizeUnaryOperator {
    public final ValueProvider provider;

    public NegatingTransformer(ValueProvider provider) {
        this.provider = provider;
    }

    @Override // Transformer
    public CornerSize apply(CornerSize expression) {
        if (expression instanceof RelativeCornerSize) {
            return expression;
        }
        // Example: a provider value of 4 gives an adjustment of -4.
        return new AdjustedCornerSize(-this.provider.getValue(), expression);
    }
}
