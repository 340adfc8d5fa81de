package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK's manager: it shows no ads. start hands over to the game at once and
 * stop ends it at once.
 */
public final class AdManager {

    private AdListener listener;

    public AdManager(MIDlet midlet, int smidId, String stats, AdListener listener) {
        this.listener = listener;
    }

    public void start() {
        listener.startMainApp();
    }

    public void stop() {
        listener.ExisMainApp();
    }
}
