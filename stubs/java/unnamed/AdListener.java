package unnamed;

/**
 * Stand-in for the ad SDK's listener: it shows no ads. MazeMidlet implements it; AdManager calls
 * it when the ad flow starts and when it ends.
 */
public interface AdListener {

    void startMainApp();

    void ExisMainApp();
}
