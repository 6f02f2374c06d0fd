package unnamed;

import java.util.TimerTask;

final class TimerTick extends TimerTask
{
  private final Scheduler2 scheduler;

  private TimerTick(Scheduler2 scheduler, byte unused)
  {
    super();
    this.scheduler = scheduler;
  }

  /**
   * Runs on the Timer thread and does nothing unless the scheduler is active and has a listener.
   * An exception from onTick ends that Timer thread and all later ticks. lastRunTime is set only
   * after onTick returns, to the time the tick started.
   */
  public final void run()
  {
    if (!(Scheduler2.isActive(scheduler)))
    {
      return;
    }
    if (Scheduler2.getListener(scheduler) != null)
    {
      long l1 = System.currentTimeMillis();
      PlayerListener listener = Scheduler2.getListener(scheduler);
      Object argument = Scheduler2.getArgument(scheduler);
      Scheduler2.getLastRunTime(scheduler);
      listener.onTick(argument);
      Scheduler2.setLastRunTime(scheduler, l1);
    }
  }

	TimerTick(Scheduler2 scheduler)
	{
		this(scheduler, ((byte) (0)));
	}

}
