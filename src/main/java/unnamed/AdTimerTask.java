/*
 * Timer callback that advances its AdSplashScreen one timeout step by calling setState(-1).
 */
package unnamed;

import java.util.TimerTask;

final class AdTimerTask extends TimerTask {

    private AdSplashScreen owner;

    public AdTimerTask(AdSplashScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.setState(-1);
    }
}
