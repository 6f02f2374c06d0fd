/*
 * Calls ClipDownloader.startClip with the given downloader and clip on a new thread once start()
 * runs.
 */
package unnamed;

final class ClipStartThread extends Thread
{
   private final MediaInfo clip;
   private final ClipDownloader downloader;

   ClipStartThread(ClipDownloader downloader, MediaInfo clip)
   {
      this.downloader = downloader;
      this.clip = clip;
   }

   public final void run()
   {
      ClipDownloader.startClip(downloader, clip);
   }
}
