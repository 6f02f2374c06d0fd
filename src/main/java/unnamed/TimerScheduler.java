/*
 * Runs a PlayerListener's onTick on a java.util.Timer thread, passing the object set by
 * setArgument. Each schedule call throws away any earlier Timer and task and starts a fresh
 * TimerTick, which reads the listener, argument and active flag back through the static accessors.
 * lastRunTime is stamped at scheduling and again at each tick.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public final class TimerScheduler implements Scheduler
{
	private Timer          timer          = null;

	private TimerTask      task           = null;

	private boolean        active         = true;

	private PlayerListener listener       = null;

	private long           lastRunTime    = 0;
  
	private boolean        scheduled      = false;
	
	private Object         argument       = null;

	public TimerScheduler()
	{
	}

  public final void setArgument(Object argument)
  {
    this.argument = argument; 
  }
  
	public final void schedule(long delay, long period)
	{
		try
		{
			if (timer == null)
			{
				timer = new Timer();
				scheduled = false;
			}
			else
			{
				// A cancelled Timer cannot schedule again, and a TimerTask can be scheduled only
				// once, so both are replaced on every call.
				timer.cancel();
				timer = new Timer();
				scheduled = false;
			}
			if (task != null)
			{
				task.cancel();
			}
			task = new TimerTick(this);
			lastRunTime = System.currentTimeMillis();
			// A positive period repeats with that many milliseconds between runs; 0 or less runs
			// once after delay.
			if (period > 0)
				timer.schedule(task, delay, period);
			else
				timer.schedule(task, delay);
			scheduled = true;
		}
		catch (Exception ex)
		{
			try
			{
				timer.cancel();
				timer = null;
				scheduled = false;
			}
			catch (Exception ex1)
			{
			}
		}
	}

	public final void cancel()
	{
		try
		{
			if (timer != null)
			{
				scheduled = false;
				timer.cancel();
			}
			timer = null;
			if (task != null)
			{
				task.cancel();
				task = null;
			}
		}
		catch (Exception ex)
		{
		}
	}

	public final boolean isRunning()
	{
		return scheduled;
	}

	public final void register(PlayerListener listener)
	{
		this.listener = listener;
	}

	static boolean isActive(TimerScheduler scheduler)
	{
		return scheduler.active;
	}

	static PlayerListener getListener(TimerScheduler scheduler)
	{
		return scheduler.listener;
	}

	static Object getArgument(TimerScheduler scheduler)
	{
		return scheduler.argument;
	}

	static long getLastRunTime(TimerScheduler scheduler)
	{
		return scheduler.lastRunTime;
	}

	static long setLastRunTime(TimerScheduler scheduler, long lastRunTime)
	{
		scheduler.lastRunTime = lastRunTime;
		return lastRunTime;
	}
}
