package unnamed;

/**
 * A repeating timer that calls one PlayerListener's onTick (Utils.getScheduler()).
 */
public interface Scheduler {

    void register(PlayerListener listener);

    boolean isRunning();

    void schedule(long delay, long period);

    void cancel();
}
