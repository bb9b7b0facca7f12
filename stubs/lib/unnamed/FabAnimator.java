package unnamed;

/** Stands in for material's package-private FloatingActionButtonImpl (its imageMatrixScale). */
public class FabAnimator {
    public float imageMatrixScale;
}
