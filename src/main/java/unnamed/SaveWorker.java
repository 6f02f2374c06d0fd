package unnamed;

import java.util.Vector;

/**
 * Refreshes the first row of a Saving list (the clip being saved) about once a second from the
 * progress OfflineClipManager keeps in the clip. It starts when made and runs until the screen
 * is hidden (VideoListScreen clears pendingExit, then joins it).
 */
final class SaveWorker extends Thread
{
   private final VideoListScreen screen;

   SaveWorker(VideoListScreen screen)
   {
      this.screen = screen;
      VideoListScreen.markPendingExit(screen, true);
      start();
   }

   public final void run()
   {
      AppController app = VideoListScreen.getApp(screen);
      while (VideoListScreen.isPendingExit(screen))
      {
         VideoListScreen.setStartTime(screen, System.currentTimeMillis());
         Vector saving = app.getSettings().getSavingVideos();
         ProgressBar[] rows = screen.itemViews;
         // Once a clip is ready the list is out of date until the screen is rebuilt.
         if (rows != null && rows.length > 0 && !saving.isEmpty() && !SaveManager.getInstance().isSaving())
         {
            ClipInfo clip = (ClipInfo)saving.firstElement();
            long perc = 0;
            long size = 0;
            try
            {
               perc = Long.parseLong((String)clip.get("offline.progress.perc"));
               size = Long.parseLong((String)clip.get("offline.progress.size"));
            }
            catch (Exception ex)
            {
            }
            // as populateItems: paused while the app fetches in the foreground
            if (app.isLoggedIn())
            {
               rows[0].setProgress(-1, -1);
               rows[0].setState(3);
            }
            else
            {
               rows[0].setProgress(size, perc);
               rows[0].setState(1);
            }
            screen.setFullScreen();
         }
         VideoListScreen.setEndTime(screen, System.currentTimeMillis());
         try
         {
            long wait = 1000 - (VideoListScreen.getEndTime(screen) - VideoListScreen.getStartTime(screen));
            if (wait > 0)
               sleep(wait);
         }
         catch (InterruptedException ex)
         {
         }
      }
   }
}
