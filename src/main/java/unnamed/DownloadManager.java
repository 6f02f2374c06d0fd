package unnamed;

/**
 * The segment download service, registered under SERVICE_KEY. A request is a MediaInfo built by
 * OfflineClipManager: the segment is fetched over HTTP from "FdloadIntf.path", from byte "offset"
 * on, and written to the file "FdloadIntf.localfileurl"; its events go to the handler (see
 * EventHandler). One request is transferred at a time.
 */
public final class DownloadManager
{
   public static final String SERVICE_KEY = "FdloadIntf";

   private EventHandler handler;

   private final ClipDownloader downloader = new ClipDownloader(this);

   public DownloadManager()
   {
   }

   public final DownloadManager getActive()
   {
      return this;
   }

   public final void setHandler(EventHandler handler)
   {
      this.handler = handler;
   }

   /**
    * Fetches the whole segment into a new or emptied file.
    */
   public final void start(MediaInfo request)
   {
      request.put("offset", "0");
      downloader.start(request);
   }

   /**
    * Fetches the rest of the segment after "offset" and appends it to the file.
    */
   public final void resume(MediaInfo request)
   {
      downloader.start(request);
   }

   /**
    * Stops the transfer of this request; it sends no more events.
    */
   public final void cancel(MediaInfo request)
   {
      downloader.cancel(request);
   }

   /**
    * Reports a completed segment.
    */
   final void process(MediaInfo request)
   {
      report(5, request, null);
   }

   final void report(int eventId, MediaInfo request, Object eventData)
   {
      if (handler != null)
         handler.onEvent(eventId, request, eventData);
   }
}
