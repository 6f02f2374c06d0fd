package unnamed;

/**
 * Receives the events of a DownloadManager request: 1 progress ("offset" and "filelen" updated in
 * the request), 5 segment complete, 7 failed (eventData is the Exception).
 */
public interface EventHandler
{
   void onEvent(int eventId, MediaInfo request, Object eventData);
}
