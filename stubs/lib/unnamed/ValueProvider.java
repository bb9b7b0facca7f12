package unnamed;

/** Stands in for MaterialShapeDrawable, whose getStrokeInsetLength() is private. */
public interface ValueProvider {
    float getValue();
}
