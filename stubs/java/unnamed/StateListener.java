package unnamed;

/**
 * Stand-in for the ad SDK's state listener: it shows no ads. Both canvases implement it and hand
 * themselves to TouchControls.create.
 */
public interface StateListener {

    void requestRepaint();
}
