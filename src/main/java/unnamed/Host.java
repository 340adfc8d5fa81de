package unnamed;

/**
 * The canvas that a RefreshTask keeps repainting.
 */
public interface Host {

    void requestRepaint();
}
