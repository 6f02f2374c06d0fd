package unnamed;

/**
 * Receives the Scheduler's ticks, with the argument set on the scheduler.
 */
public interface PlayerListener {

    void onTick(Object argument);
}
