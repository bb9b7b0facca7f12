/*
 * Reads, writes and compares CharSequence-valued view tags, routing each operation through one of
 * two helper classes chosen by mode.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

/** Accessor for view tags whose values are {@link CharSequence}s. */
public final class TextTagAccessor extends BaseTagAccessor {
  /**
   * 0 routes reads and writes to TextTagSetter; any other value routes them to TextTagGetter.
   */
  public final int mode;

  public TextTagAccessor(
      int key, Class type, int frameworkMinimumVersion, int compatMinimumVersion, int mode) {
    // The inherited key, type and minimum-version fields are assigned after the super call.
    super(0);
    this.mode = mode;
    this.key = key;
    this.type = type;
    this.frameworkMinimumVersion = frameworkMinimumVersion;
    this.compatMinimumVersion = compatMinimumVersion;
  }

  @Override
  public final Object readValue(View view) {
    switch (this.mode) {
      case 0:
          return TextTagSetter.get(view);
      default:
        return TextTagGetter.get(view);
    }
  }

  @Override
  public final void writeValue(View view, Object value) {
    switch (this.mode) {
      case 0:
        TextTagSetter.set(view, (CharSequence) value);
        break;
      default:
          TextTagGetter.set(view, (CharSequence) value);
        break;
    }
  }

  @Override
  public final boolean valuesDiffer(Object tagValue1, Object tagValue2) {
    switch (this.mode) {
      case 0:
     return !TextUtils.equals((CharSequence) tagValue1, (CharSequence) tagValue2);
      default:
        return !TextUtils.equals((CharSequence) tagValue1, (CharSequence) tagValue2);
    }
  }
}
