package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class PlaybackReport extends DefaultBookmarkStore implements
		EventHistory
{
	private int	maxSize;

	private String filter = null;

	public PlaybackReport(int maxSize)
	{
		this.maxSize = maxSize;
	}

	/**
	 * A trailing space is appended so lookups match whole event names. For example, filter "play
	 * stop" becomes "play stop ", and the event "pla " is not found. Impression and click tracking
	 * are only ever switched on here, never off.
	 */
	public final void setFilter(String filter)
	{
		this.filter = filter + " ";

		if (filter.indexOf(EventTracker.eventNames[9]) != -1)
		{
			AdManager.getInstance().impressionTracking = true;
		}

		if (filter.indexOf(EventTracker.eventNames[10]) != -1)
		{
			AdManager.getInstance().clickTracking = true;
		}

	}

	/**
	 * The event name is the second "/"-separated field of value. Values that cannot be split that
	 * way skip the filter and are stored. At maxSize the last element of entries is removed before
	 * a new key is added; a stored key only has its value replaced.
	 */
	public final void addEntry(String key, String value)
	{
		try
		{
			Vector vector = new Vector();
			StringUtils.split(value, "/", vector);
			String event = (String) vector.elementAt(1) + " ";

			if (filter != null)
			{
				int pos = filter.indexOf(event);
				if (pos == -1)
				{
					return;
				}
			}
		}
		catch (Exception ex)
		{

		}

		int size = getCount();
		if (size >= maxSize && get(key) == null)
		{
			String lastKey = (String) this.entries.lastElement();
			this.remove(lastKey);
		}
		super.put(key, value);
	}

	public final Enumeration getEntries()
	{
		return this.entries.elements();
	}

	/**
	 * Requires dot-separated fields 4 to 8; fields 9 and 10 are optional. For example,
	 * "v001.x.y.play.start.12.7.1000.30" becomes
	 * "event/play/play_event/start/play_clipid/12/play_chanid/7/play_stime/1000/play_dur/30". On
	 * any failure the original value is returned.
	 */
	private static String convertPlayEvent(String value)
	{
		String playevent = value;

		try
		{
			if (value.startsWith("v001."))
			{
				Vector vector = new Vector();
				StringUtils.split(value, ".", vector);
				playevent = "event/play/play_event/"
						+ vector.elementAt(4) + "/play_clipid/"
						+ vector.elementAt(5) + "/play_chanid/"
						+ vector.elementAt(6) + "/play_stime/"
						+ vector.elementAt(7) + "/play_dur/"
						+ vector.elementAt(8);
				if (vector.size() > 9)
				{
					playevent += "/play_cliptitle/"
							+ vector.elementAt(9);
				}
				if (vector.size() > 10)
				{
					playevent += "/play_clipvendorid/"
							+ vector.elementAt(10);
				}
			}
		}
		catch (Exception ex)
		{

		}

		return playevent;
	}

	/**
	 * Returns null when empty. Entries are appended from the last to the first; versioned values
	 * that are not play events are dropped from the store, not appended. Appending stops
	 * once the text passes 1500 characters, so the result can exceed 1500 by one pair.
	 */
	public final String buildQueryString()
	{

		StringBuffer sb = new StringBuffer();
		if (entries.size() == 0) return null;

		int size = entries.size();

		String key = (String) entries.elementAt(size - 1);
		String value = get(key);

		if (value.startsWith("v001."))
		{
			if (value.indexOf("play.") != -1)
			{
				value = convertPlayEvent(value);
				addEntry(key, value);
			}
			else
			{
				remove(key);
				value = null;
			}
		}

		if (value != null) sb.append(key + "=" + value);
		for (int i = size - 2; i >= 0; i--)
		{
			key = (String) entries.elementAt(i);
			value = get(key);
			if (value.startsWith("v001."))
			{
				if (value.indexOf("play.") != -1)
				{
					value = convertPlayEvent(value);
					addEntry(key, value);
				}
				else
				{
					remove(key);
					continue;
				}
			}

			sb.append((sb.length() > 0 ? "&" : "") + key + "=" + value);

			if (sb.length() > 1500) break;
		}
		return sb.toString();
	}

}
