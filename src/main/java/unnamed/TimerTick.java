/*
 * Timer task that, on each run, does nothing unless its scheduler is active and has a listener,
 * and otherwise calls the listener's onTick with the scheduler's argument.
 */
package unnamed;

import java.util.TimerTask;

final class TimerTick extends TimerTask
{
  private final TimerScheduler scheduler;

  private TimerTick(TimerScheduler scheduler, byte unused)
  {
    super();
    this.scheduler = scheduler;
  }

  public final void run()
  {
    if (!(TimerScheduler.isActive(scheduler)))
    {
      return;
    }
    if (TimerScheduler.getListener(scheduler) != null)
    {
      long startTime = System.currentTimeMillis();
      PlayerListener listener = TimerScheduler.getListener(scheduler);
      Object argument = TimerScheduler.getArgument(scheduler);
      TimerScheduler.getLastRunTime(scheduler);
      listener.onTick(argument);
      // startTime is read before onTick, so the stored time marks when this tick began.
      TimerScheduler.setLastRunTime(scheduler, startTime);
    }
  }

	TimerTick(TimerScheduler scheduler)
	{
		this(scheduler, ((byte) (0)));
	}

}
