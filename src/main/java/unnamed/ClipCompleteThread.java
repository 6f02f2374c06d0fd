/*
 * Runs two steps for one clip on its own thread: ClipDownloader.prepareClip first, then the
 * downloader's target processes that same clip.
 */
package unnamed;

final class ClipCompleteThread extends Thread
{
   private final MediaInfo clip;
   private final ClipDownloader downloader;

   ClipCompleteThread(ClipDownloader downloader, MediaInfo clip)
   {
      this.downloader = downloader;
      this.clip = clip;
   }
   
   public final void run()
   {
      ClipDownloader.prepareClip(downloader, clip);

      ClipDownloader.getTarget(downloader).process(clip);
   }
}
